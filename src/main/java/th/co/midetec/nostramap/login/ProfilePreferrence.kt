package th.co.midetec.nostramap.login

import android.content.Context

/**
 * The signed-in user's profile (JSON under "user"), e-mail, picture URL and favourites sync id,
 * kept in shared preferences. getKeyPrefVer4 reads what version 4 of the app left in the default preferences.
 */
class ProfilePreferrence(private val context: Context) {

    private val userPref = context.getSharedPreferences("userProfile", Context.MODE_PRIVATE)

    fun getUserPref(key: String, default: String): String? = userPref.getString(key, default)

    fun putUserProfile(key: String, value: String?) {
        userPref.edit().putString(key, value).apply()
    }

    fun getLong(key: String, default: Long): Long = userPref.getLong(key, default)

    fun putLong(key: String, value: Long) {
        userPref.edit().putLong(key, value).apply()
    }

    fun clearUserPref() {
        userPref.edit().clear().apply()
    }

    fun getKeyPrefVer4(key: String, default: String): String? =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE).getString(key, default)
}
