/*
 * Holds version strings, FAQ text and Thai and English terms as flat string fields, each
 * defaulting to empty. Because every parameter has a default, Kotlin generates a no-argument
 * constructor that Gson can use, so keys missing from a response stay as empty strings.
 */
package th.co.midetec.nostramap.systemConfig

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

// as a model of json response
data class SystemConfigModel(
    @field:SerializedName("emergversion")
    var emergVersion: String = "",

    @field:SerializedName("faq")
    var faq: String = "",

    @field:SerializedName("faq_e")
    var faq_E: String = "",

    @field:SerializedName("fuelversion")
    var fullVersion: String = "",

    @field:SerializedName("latestver_android")
    var lastestVersion_android: String = "",

    @field:SerializedName("layerconfigversion")
    var layerConfigVersion: String = "",

    @field:SerializedName("mapcacheversion")
    var mapCacheVersion: String = "",

    @field:SerializedName("mapconfigversion")
    var mapConfigVersion: String = "",

    @field:SerializedName("mapstaticversion")
    var mapStaticVersion: String = "",

    @field:SerializedName("minver_android")
    var minver_android: String = "",

    @field:SerializedName("tagcatversion")
    var tagcatversion: String = "",

    @field:SerializedName("terms_en")
    var termsEn: String = "",

    @field:SerializedName("terms_th")
    var termsTh: String = ""
    ){
        /**
         * Writes the annotated keys rather than property names, so fullVersion appears as
         * fuelversion and lastestVersion_android as latestver_android.
         */
        fun toJson() = Gson().toJson(this)
    }
