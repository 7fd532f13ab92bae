/*
 * Holds one news entry as Gson maps it from JSON keys, with English and Thai title and content,
 * media links, and acceptance and seen flags.
 */
package th.co.midetec.nostramap.model

import com.google.gson.annotations.SerializedName
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * Every field has a default, so it can be built with no arguments; id carries Realm's primary-key
 * annotation, and the nullable dateTime sits beside the text createdate.
 */
data class NewsContentSort(

	@SerializedName("content_en")
	var content_en: String = "",

	@SerializedName("content_th")
	var content_th: String = "",

	@SerializedName("createdate")
	var createdate: String = "",

	@PrimaryKey
	@SerializedName("id")
	var id: Int = 0,

	@SerializedName("isaccepted")
	var isaccepted: Boolean = false,

	@SerializedName("media_type")
	var media_type: String = "",

	@SerializedName("media_url")
	var media_url: String = "",

	@SerializedName("thumbnail_url")
	var thumbnail_url: String = "",

	@SerializedName("title_en")
	var title_en: String = "",

	@SerializedName("title_th")
	var title_th: String = "",

    @SerializedName("seen")
    var seen: Boolean = false,

	var dateTime: Date? = null

)
