/*
 * Declares a string key-value store: putString saves a value under a key, and getString takes a
 * key plus a second String and returns a String.
 */
package th.co.midetec.nostramap.model.repository

interface AppPreferenceSrouce {

    fun putString(key: String, value: String)

    fun getString(key: String, value: String): String
}
