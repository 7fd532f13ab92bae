/*
 * Holds a journey's stops, travel mode, toll flag and sync id; toJson writes it with Gson using
 * the property names as keys.
 */
package th.co.midetec.nostramap.model

import com.google.gson.Gson

data class RouteByteData (
    val istollway: Boolean? = null,
    val myjourneyid: String? = null,
    val createdate: String? = null,
    val stops: List<RouteStop>? = null,
    val travelmode: Int? = null,
    val routetype: String? = null,
    val syncid: Int? = null,

    ) {
    fun toJson():String {
        return Gson().toJson(this)
    }
}
