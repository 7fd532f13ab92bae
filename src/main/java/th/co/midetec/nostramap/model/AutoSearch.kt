/*
 * Turns a search keyword and a latitude and longitude into a JSON object string.
 */
package th.co.midetec.nostramap.model

import org.json.JSONObject

data class AutoSearch(val keyWord: String,
                      val lat: Double,
                      val lon: Double) {
    fun toJson(): String {
        val jsonObj = JSONObject()
        jsonObj.put("keyword", keyWord)
        // JSONObject.put throws JSONException if lat or lon is NaN or infinite.
        jsonObj.put("lat", lat)
        jsonObj.put("lon", lon)
        return jsonObj.toString()
    }
}
