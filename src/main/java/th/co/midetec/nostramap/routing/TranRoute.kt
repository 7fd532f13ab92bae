/*
 * Holds a route's stops, navigation type and language, and serializes them as JSON text.
 */
package th.co.midetec.nostramap.routing

import org.json.JSONArray
import org.json.JSONObject

import th.co.midetec.nostramap.model.RouteStop

data class TranRoute (
        val stop: ArrayList<RouteStop>,
        val naveType: String,
        val lang: String) {

    fun toJson(): String {
        val jObj = JSONObject()

        val array = JSONArray()
        for (routeStop in this.stop){
            // Each stop's toJson text is parsed back, so it must be a valid JSON object.
            array.put(JSONObject(routeStop.toJson()))
        }

        // Stored as a string, so "stop" holds JSON text, not a nested array.
        jObj.put("stop",array.toString())
        jObj.put("navtype",this.naveType)
        jObj.put("lang",this.lang)
        return jObj.toString()
    }
}
