/*
 * Gson maps the reviews, the user review and the Extracont data into this response; absent keys
 * leave those fields null.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

@Suppress("unused")
data class FullExtraContentResponse (

	@SerializedName("reviews")
	val reviews: List<Any>? = null,

    @SerializedName("userreview")
    val userreview: Any? = null,

    @SerializedName("extracont")
    val extracont: Extracont? = null
)
