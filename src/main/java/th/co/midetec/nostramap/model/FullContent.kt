/*
 * Holds a place record (ids, name, category code, coordinates, language) and turns it into a JSON
 * string with lowercase keys.
 */
package th.co.midetec.nostramap.model

import org.json.JSONException
import org.json.JSONObject

data class FullContent(val NostraId: String,
                       val RegId: String,
                       val Name: String,
                       val CatCode: String,
                       val Lat: Double,
                       val Lon: Double,
                       val lang: String) {
    fun toJson(): String {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("nostraid", NostraId)
            jsonObj.put("regid", RegId)
            jsonObj.put("name", Name)
            jsonObj.put("catcode", CatCode)
            jsonObj.put("lat", Lat)
            jsonObj.put("lon", Lon)
            jsonObj.put("lang", lang)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return jsonObj.toString()
    }
}
