/*
 * Gson model for a place's extra details. The Any-typed and List<Any?> fields take whatever JSON
 * shape Gson finds, and the class, unlike its neighbours here, does not implement Parcelable.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class Extracont(

	@field:SerializedName("website")
	val website: String? = null,

	@field:SerializedName("fuel")
	val fuel: List<Any?>? = null,

	@field:SerializedName("rating")
	val rating: Int? = null,

	@field:SerializedName("hotel")
	val hotel: Any? = null,

	@field:SerializedName("tel")
	val tel: String? = null,

	@field:SerializedName("travel")
	val travel: Any? = null,

	@field:SerializedName("type")
	val type: String? = null,

	@field:SerializedName("email")
	val email: String? = null,

	@field:SerializedName("food")
	val food: Any? = null,

	@field:SerializedName("pictures")
	val pictures: List<Any?>? = null
)
