/*
 * Carries one layer group's Thai and English names, id and menu order, read by Gson from the
 * snake-case keys below.
 */
package th.co.midetec.nostramap.specialContent

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class GroupInfo(
    @SerializedName("lyrgroup_en")
    val layerGroupEn: String,
    @SerializedName("lyrgroup_th")
    val layerGroupTh: String,
    @SerializedName("lyrgroupid")
    val layerGroupId: String,
    @SerializedName("menuorder")
    val menuOrder: Int
) {
  fun toJson(): String = Gson().toJson(this)
}

fun GroupInfo.layerGroupByLang(lang: String): String {
  // Any code other than "th" falls back to English.
  return when (lang) {
    "th" -> layerGroupTh
    else -> layerGroupEn
  }
}
