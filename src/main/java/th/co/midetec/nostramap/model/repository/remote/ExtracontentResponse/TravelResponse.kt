/*
 * Holds a travel entry's detail, opening and price text as mapped by Gson, and rebuilds a
 * JSONObject with the same three keys.
 */
package th.co.midetec.nostramap.model.repository.remote.ExtracontentResponse

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

data class TravelResponse(
    @SerializedName("detail")
    @Expose
    val detail: String,

    @SerializedName("open")
    @Expose
    val `open`: String,

    @SerializedName("price")
    @Expose
    val price: String
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("detail", detail)
            json.put("open", open)
            json.put("price", price)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }
}
