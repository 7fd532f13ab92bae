/*
 * Keeps JSON arrays of event objects in named preferences files: putString appends one object to
 * the array under a key, getString returns that array, and clearValue empties the whole file.
 */
package th.co.midetec.nostramap.log

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class AnalyticsPref(private val context: Context) {

    fun putString(type: String, key: String, value: String) {
        val pref = context.getSharedPreferences(type, Context.MODE_PRIVATE)
        val editor = pref.edit()
        // A missing key starts a new array, so the first event yields a one-element array; value
        // must parse as a JSON object or JSONObject throws.
        val json = pref.getString(key, "[]")
        val jsonArray = JSONArray(json)
        jsonArray.put(JSONObject(value))

        editor.putString(key, jsonArray.toString())
        editor.apply()
    }

    fun getString(type: String, key: String) : String{
        return context.getSharedPreferences(type, Context.MODE_PRIVATE)
            .getString(key, "[]") ?: ""
    }

    fun clearValue(type: String) {
        val editor = context.getSharedPreferences(type, Context.MODE_PRIVATE).edit()
         editor.clear().apply()
    }


    companion object {
        const val EVENT_PREF = "event_preference"
        const val TRAFFIC_PREF = "traffic_preference"
        const val EVENT_LOG = "event_log"
        const val TRAFFIC_LOG = "traffic_log"
    }
}
