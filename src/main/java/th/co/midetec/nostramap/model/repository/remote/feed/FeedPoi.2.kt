package th.co.midetec.nostramap.model.repository.remote.feed

/**
 * Only "th", in any letter case, picks the Thai field. Any other code, including an empty one,
 * falls back to English. The three functions below follow the same rule.
 */
fun FeedPoi.getNameByLanguage(lang: String): String {
    val language = lang.toLowerCase()
    when(language){
        "th" -> return this.nameTh
        else -> return this.nameEn
    }
}

fun FeedPoi.getAddressByLanguage(lang: String): String {
    val language = lang.toLowerCase()
    when(language){
        "th" -> return this.address_th
        else -> return this.address_en
    }
}

fun FeedPoi.getFootTextByLanguage(lang: String): String {
    val language = lang.toLowerCase()
    when(language){
        "th" -> return this.footTextTh
        else -> return this.footTextEn
    }
}

fun FeedPoi.getDetailByLanguage(lang: String): String {
    val language = lang.toLowerCase()
    when(language){
        "th" -> return this.detailTh
        else -> return this.detailEn
    }
}
