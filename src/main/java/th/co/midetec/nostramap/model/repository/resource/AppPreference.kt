package th.co.midetec.nostramap.model.repository.resource

import android.content.Context
import th.co.midetec.nostramap.model.repository.AppPreferenceSrouce

/**
 * App-wide string values (the last map viewpoint) in the "AppPreference" shared preferences.
 */
class AppPreference(val context: Context) : AppPreferenceSrouce {

    private val pref = context.getSharedPreferences("AppPreference", Context.MODE_PRIVATE)

    override fun putString(key: String, value: String) {
        pref.edit().putString(key, value).apply()
    }

    override fun getString(key: String, value: String): String {
        return pref.getString(key, value) ?: value
    }
}
