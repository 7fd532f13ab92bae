/*
 * Gson search reply holding result items and an untyped adsinfo value.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class SearchResponse(

    @SerializedName("result")
    val result: ArrayList<ResultItem>? = null,

    @SerializedName("adsinfo")
    val adsinfo: Any? = null
)
