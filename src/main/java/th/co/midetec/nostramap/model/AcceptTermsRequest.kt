/*
 * Request body for accepting terms. toJson uses default Gson, which writes the annotated keys and
 * leaves out a null regId or deviceId.
 */
package th.co.midetec.nostramap.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class AcceptTermsRequest(
    @SerializedName("regid") val regId: String?,
    @SerializedName("deviceid") val deviceId: String?,
    @SerializedName("acceptdatas") val acceptData:ArrayList<AcceptData>
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }

}
