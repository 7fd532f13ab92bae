/*
 * Gson-mapped place body where every field is nullable and defaults to null, so absent JSON keys
 * leave fields null; the coordinates are Doubles.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class FullExtraBody (

    @SerializedName("catcode")
    val catcode: String? = null,

    @SerializedName("nostraid")
    val nostraid: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("regid")
    val regid: String? = null,

    @SerializedName("lon")
    val lon: Double? = null,

    @SerializedName("lang")
    val lang: String? = null,

    @SerializedName("lat")
    val lat: Double? = null
)
