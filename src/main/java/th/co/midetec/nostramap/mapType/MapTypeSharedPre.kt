/*
 * Stores string values in a private SharedPreferences file named by a string resource. The
 * overloads that take a resource id turn it into the key.
 */
package th.co.midetec.nostramap.mapType

import android.content.Context
import android.content.SharedPreferences
import th.co.midetec.nostramap.R

class MapTypeSharedPre(private val context: Context) {

    private val sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences_map_type), Context.MODE_PRIVATE)
    
    fun readString(key: String): String {
        // A missing key yields an empty string, which the presenter reads as no saved choice.
        return sharedPreferences.getString(key, "") ?: ""
    }

    fun readString(res: Int): String {
        return readString(context.getString(res))
    }

    fun writeString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        // apply writes to disk asynchronously, but the new value can be read back at once.
        editor.apply()
    }

    fun writeString(res: Int, value: String) {
        writeString(context.getString(res), value)
    }
}
