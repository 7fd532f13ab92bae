/*
 * Models one layer item read as JSON: a position, a map icon with size and offset, a count, and
 * effrad with its colour; Gson maps each field by its annotation key.
 */
package th.co.midetec.nostramap.specialContent.layer

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class LayerResponse (

    @SerializedName("id")
    val id: Int,

    @SerializedName("lat")
    val lat: Double,

    @SerializedName("lon")
    val lon: Double,

    @SerializedName("mapicon")
    val mapIcon: String,

    @SerializedName("iconwidth")
    val iconWidth: Int,

    @SerializedName("iconheight")
    val iconHeight: Int,

    @SerializedName("iconoffsetx")
    val iconOffsetX: Int,

    @SerializedName("iconoffsety")
    val iconOffsetY: Int,

    @SerializedName("count")
    val count: Int,

    @SerializedName("effrad")
    val effrad: Int,

    @SerializedName("effradcolor")
    val eddradColor: String

){
    /**
     * The output uses the annotation keys, such as iconwidth, not the Kotlin property names.
     */
    fun toJson(): String = Gson().toJson(this)
}
