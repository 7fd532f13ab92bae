/*
 * Gson model of access details: IP address, device id, accessor and coordinates. Each annotation
 * is placed on the backing field that Gson reads.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class Accessinfo(
    @field:SerializedName("ipaddress") val ipaddress: String? = "",
    @field:SerializedName("lon") val lon: Double? = null,
    @field:SerializedName("deviceid") val deviceid: String? = null,
    @field:SerializedName("lat") val lat: Double? = null,
    @field:SerializedName("accessedby") val accessedby: String? = null

)
