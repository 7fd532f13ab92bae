/*
 * Holds one saved journey that Gson maps to and from JSON, with each property bound to its
 * lowercase key. Every field is nullable, so a missing key leaves null, and createdate, routetype
 * and syncid can be reassigned after parsing.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class SyncRouteData(

        @SerializedName("istollway")
        val istollway: Boolean? = null,

        @SerializedName("myjourneyid")
        val myjourneyid: String? = null,

        @SerializedName("createdate")
        var createdate: String? = null,

        @SerializedName("stops")
        val stops: List<RouteStop>? = null,

        @SerializedName("travelmode")
        val travelmode: Int? = null,

        @SerializedName("routetype")
        var routetype: String? = null,

        @SerializedName("syncid")
        var syncid: Int? = null
)
