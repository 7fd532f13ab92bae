/*
 * Request body holding one place id, serialized by Gson under the JSON key nostraid.
 */
package th.co.midetec.nostramap.model.repository.remote

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class SearchPlaceIdRequest(
    @SerializedName("nostraid")
    val nostraID: String
) {

    fun toJson(): String = Gson().toJson(this)

}
