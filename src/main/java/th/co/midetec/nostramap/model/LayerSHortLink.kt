/*
 * Bundles a map key, id and language, turned into JSON by Gson.
 */
package th.co.midetec.nostramap.model

import com.google.gson.Gson

data class LayerSHortLink(
    val mapkey: String,
    val id: Int,
    val lang:String
) {
    fun toJson() : String{
        return Gson().toJson(this)
    }
}
