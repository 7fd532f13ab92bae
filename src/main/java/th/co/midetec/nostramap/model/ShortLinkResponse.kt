/*
 * Gson maps the JSON key shorturl onto the shortUrl property.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class ShortLinkResponse(
    @SerializedName("shorturl")
    val shortUrl: String
)
