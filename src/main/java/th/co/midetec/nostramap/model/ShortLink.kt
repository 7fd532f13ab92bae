/*
 * Holds a language, coordinates, a name and an optional nostraid, and turns them into JSON with
 * Gson.
 */
package th.co.midetec.nostramap.model

import com.google.gson.Gson

data class ShortLink(
    val lang: String,
    val lat: Double,
    val lon: Double,
    val name: String,
    val nostraid: String = ""
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }
}
