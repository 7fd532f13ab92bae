/*
 * Request body with a table name, a bounding box of string coordinates and an integer lev,
 * serialized by Gson.
 */
package th.co.midetec.nostramap.specialContent.layer

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class SpecialLayerRequest(

    @SerializedName("tblname")
    val tblname: String,

    @SerializedName("xmin")
    val xmin: String,

    @SerializedName("ymin")
    val ymin: String,

    @SerializedName("xmax")
    val xmax: String,

    @SerializedName("ymax")
    val ymax: String,

    @SerializedName("lev")
    val lev: Int
){
    /**
     * Coordinates are written as JSON strings, and lev as a number.
     */
    fun toJson(): String = Gson().toJson(this)
}
