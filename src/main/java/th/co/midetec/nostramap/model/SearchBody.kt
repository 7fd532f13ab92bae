/*
 * Gson body with lat and lon keys, both null by default.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class SearchBody(

    @SerializedName("lon")
    val lon: Double? = null,
    @SerializedName("lat")
    val lat: Double? = null

)
