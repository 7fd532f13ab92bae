/*
 * Wraps one private SharedPreferences file, named by a string resource, with typed string and
 * boolean reads and writes. Each method has an overload that takes a string resource id, resolves
 * it to the key through the context, and delegates. Writes use apply, so the value is visible in
 * memory at once and saved to disk later.
 */
package th.co.midetec.nostramap.login.appSetting

import android.content.Context
import android.content.SharedPreferences
import th.co.midetec.nostramap.R

class SettingSharedPre(val context: Context) {

    private val sharedPreferences = context.getSharedPreferences(context.getString(R.string.sharedpreferences_setting), Context.MODE_PRIVATE)

    fun readString(key: String): String {
        // A missing key or a stored null both come back as "", so callers never receive null.
        val readString = sharedPreferences.getString(key, "")
        return readString ?: ""
    }

    fun readString(res: Int) = readString(context.getString(res))

    fun writeString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun writeString(res: Int, value: String) = writeString(context.getString(res), value)

    fun readBool(key: String, defaultValue: Boolean) = sharedPreferences.getBoolean(key, defaultValue)

    fun readBool(key: String) = readBool(key, false)

    /**
     * This overload defaults to true, while readBool(key) defaults to false. An unset key
     * therefore reads differently depending on whether it is passed as an id or as a string.
     */
    fun readBool(res: Int) = readBool(context.getString(res), true)

    fun readBool(res: Int, defaultValue: Boolean) = readBool(context.getString(res), defaultValue)

    fun writeBool(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun writeBool(res: Int, value: Boolean) = writeBool(context.getString(res), value)


}
