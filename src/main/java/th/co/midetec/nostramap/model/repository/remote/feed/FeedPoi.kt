/*
 * Holds one point of interest read from a remote feed, with Gson filling each field from the JSON
 * key named in its SerializedName annotation. The two conversion methods turn the item into a
 * TempPlace for local storage, taking the place name from the caller's language and the Thai and
 * English address parts from an optional NTIdentifyResult. The top-level helpers choose the Thai
 * or English version of a text field from a language code.
 */
package th.co.midetec.nostramap.model.repository.remote.feed

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID

import th.co.midetec.nostramap.model.favourite.TempLoc
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.bridavio.query.poi.NTIdentifyResult

/**
 * The last three fields have no SerializedName, so Gson matches them by their property names.
 * Every parameter has a default, so a field missing from the JSON keeps its default value.
 */
class FeedPoi(
        @SerializedName("fixseq")
        var fixSeq : String = "",
        @SerializedName("id")
        var id : Int = 0,
        @SerializedName("name_th")
        var nameTh : String = "",
        @SerializedName("name_en")
        var nameEn : String = "",
        @SerializedName("address_th")
        var address_th : String = "",
        @SerializedName("address_en")
        var address_en : String = "",
        @SerializedName("telno")
        var telNo : String = "",
        @SerializedName("email")
        var email : String = "",
        @SerializedName("website")
        var website : String = "",
        @SerializedName("detail_th")
        var detailTh : String = "",
        @SerializedName("detail_en")
        var detailEn : String = "",
        @SerializedName("foottext_th")
        var footTextTh : String = "",
        @SerializedName("foottext_en")
        var footTextEn : String = "",
        @SerializedName("mediathumburl")
        var mediaThumbUrl : ArrayList<String> = ArrayList(),
        @SerializedName("mediaurl")
        var mediaUrl : Array<String> = arrayOf(),
        @SerializedName("secname")
        var srcName : String = "",
        @SerializedName("srclogo")
        var srcLogo : String = "",
        @SerializedName("srcurl")
        var srcUrl : String = "",
        @SerializedName("latitude")
        var latitude : Double = 0.0,
        @SerializedName("longitude")
        var longitude : Double = 0.0,
        @SerializedName("mapicon")
        var mapIcon : String = "",
        @SerializedName("startdatetime")
        var startDateTime : String = "",
        @SerializedName("enddatetime")
        var endDateTime : String = "",
        @SerializedName("nostratag")
        var nostraTag : String = "",
        @SerializedName("listicon")
        var listIcon : String = "",
        @SerializedName("distance")
        var distance : String = "",
        var isSaved : Boolean = false,
        var mapKey : String = "",
        var placeID : String = ""
) {

    // Each call makes a new random UUID for the id, so converting the same item twice gives two
    // places with different ids. Both route coordinates copy latitude and longitude. loc_en and
    // loc_th share that id. If result is null, every admin level and the postcode become empty
    // strings.
    fun toTempPlace (result: NTIdentifyResult?, locale: String) : TempPlace {
        // HH is the 24-hour clock and the pattern uses the device's default locale. One formatted
        // value is used for both createdate and modifydate, so the two are always equal.
        val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
        val currentDate = sdf.format(Calendar.getInstance().time)
        val id = UUID.randomUUID().toString()
        return TempPlace(
                id = id,
                name = getNameByLanguage(this, locale),
                lat = latitude,
                lon = longitude,
                latroute = latitude,
                lonroute = longitude,
                createdate = currentDate,
                modifydate = currentDate,
                loc_en = TempLoc(id, result?.adminLevel4?.englishName ?: "", result?.adminLevel3?.englishName ?: "", result?.adminLevel2?.englishName ?: "", result?.adminLevel1?.englishName ?: "", result?.postcode ?: ""),
                loc_th = TempLoc(id, result?.adminLevel4?.localName ?: "", result?.adminLevel3?.localName ?: "", result?.adminLevel2?.localName ?: "", result?.adminLevel1?.localName ?: "", result?.postcode ?: ""),
                syncID = 0L,
                highlighted = false,
                type = "poi"
            )
    }

    // Same as toTempPlace, except the id is the feed's numeric id as text. Repeated conversions of
    // one item therefore give the same id, and an item whose id was never set gets "0".
    fun toTempPlaceFeed (result: NTIdentifyResult?, locale: String) : TempPlace {
        val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
        val currentDate = sdf.format(Calendar.getInstance().time)
        val id = this.id.toString()
        return TempPlace(
                id = id,
                name = getNameByLanguage(this, locale),
                lat = latitude,
                lon = longitude,
                latroute = latitude,
                lonroute = longitude,
                createdate = currentDate,
                modifydate = currentDate,
                loc_en = TempLoc(id, result?.adminLevel4?.englishName ?: "", result?.adminLevel3?.englishName ?: "", result?.adminLevel2?.englishName ?: "", result?.adminLevel1?.englishName ?: "", result?.postcode ?: ""),
                loc_th = TempLoc(id, result?.adminLevel4?.localName ?: "", result?.adminLevel3?.localName ?: "", result?.adminLevel2?.localName ?: "", result?.adminLevel1?.localName ?: "", result?.postcode ?: ""),
                syncID = 0L,
                highlighted = false,
                type = "poi"
                )
    }

}

/**
 * The code is lowercased first, so "TH" and "th" both return nameTh. Any other value, including an
 * empty string, falls back to the English name.
 */
fun getNameByLanguage(feed: FeedPoi, lang: String): String {
    val language = lang.toLowerCase()
    when(language){
        "th" -> return feed.nameTh
        else -> return feed.nameEn
    }
}

/**
 * Uses the same rule as getNameByLanguage: "th" in any case returns address_th, and anything else
 * returns address_en.
 */
fun getAddressByLanguage(feed: FeedPoi, lang: String): String {
    val language = lang.toLowerCase()
    when(language){
        "th" -> return feed.address_th
        else -> return feed.address_en
    }
}

/**
 * Any code other than "th", in any case, returns footTextEn.
 */
fun getFootTextByLanguage(feed: FeedPoi, lang: String): String {
    val language = lang.toLowerCase()
    when(language){
        "th" -> return feed.footTextTh
        else -> return feed.footTextEn
    }
}

/**
 * A Thai code returns detailTh, and every other code returns detailEn, even when that is empty.
 */
fun getDetailByLanguage(feed: FeedPoi, lang: String): String {
    val language = lang.toLowerCase()
    when(language){
        "th" -> return feed.detailTh
        else -> return feed.detailEn
    }
}
