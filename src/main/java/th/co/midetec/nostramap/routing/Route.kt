/*
 * Holds a route's stops and options and serializes them into one JSON object string.
 */
package th.co.midetec.nostramap.routing

import org.json.JSONArray
import org.json.JSONObject
import th.co.midetec.nostramap.model.RouteStop

data class Route (
    val stop:ArrayList<RouteStop>,
    val naveType:String,
    val lang:String,
    val tolway: String){

    fun toJson (): String{
        val jobj = JSONObject()
        val stops = JSONArray()
        stop.forEach {
            stops.put(JSONObject(it.toJson()))
        }
        // Stops are stored as the array's string text, not as a nested array.
        jobj.put("stop",stops.toString())
        jobj.put("navtype",naveType)
        jobj.put("lang",lang)
        jobj.put("tolway",tolway)

        return jobj.toString()


    }

}
