/*
 * Indoor landmark data with floors, per-floor levels and a default floor, serialized to a JSON
 * string.
 */
package th.co.midetec.nostramap.model

import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

data class Indoor(var ldmTag: String, var floor: List<String>, var level: ArrayList<ArrayList<String>>, var defaultFl: Int) {

    @Throws(JSONException::class)
    fun toJson(): String{

        val jsonObject = JSONObject()
        jsonObject.put("ldmtag", ldmTag)
        // The lists go in as toString() text such as "[B1, G]", a plain string rather than a JSON
        // array.
        jsonObject.put("floor", floor.toString())
        jsonObject.put("level", level.toString())
        jsonObject.put("defaultfl", defaultFl)
        return jsonObject.toString()
    }
}
