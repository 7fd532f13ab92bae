/*
 * Gson fills this entry from the JSON keys title, url and desc; any absent key stays null.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName

data class AcknowledgementsItem(

	@field:SerializedName("title")
	val title: String? = null,

	@field:SerializedName("url")
	val url: String? = null,

	@field:SerializedName("desc")
	val desc: String? = null
)
