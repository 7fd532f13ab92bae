/*
 * Builds HTML-tagged strings and renders them with Html.fromHtml, choosing the flags overload on
 * API 24 and up; tag helpers add or strip bold and color markup, toOpen and toClosed color a
 * status word in the first word only, and two parsers reformat birth dates, returning an empty
 * string for empty or unparseable input.
 */
package th.co.midetec.nostramap.extension

import android.os.Build
import android.text.Html
import android.text.Spanned
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeParseException
import java.util.Locale

fun String.toSpanned(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        Html.fromHtml(this, 0)
    else
        Html.fromHtml(this)
}

fun String.toBoldSpaned(s: String): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        // Case-sensitive; every occurrence of s is wrapped.
        Html.fromHtml(this.replace(s, "<b>$s</b>", false), 0)
    else
        Html.fromHtml(this.replace(s, "<b>$s</b>", false))
}

fun String.toBoldString(s: String):String = this.replace(s, "<b>$s</b>", false)

/**
 * Strips every bold tag, including ones not added by toBoldString.
 */
fun String.unBoldText() : String = this.replace("<b>","", false).replace("</b>","", false)

fun String.toBlackString(s: String):String = this.replace(s, "<font color=0x333333>$s</font>", false)

/**
 * Removes every closing font tag, also from unrelated font markup.
 */
fun String.unBlackString() : String = this.replace("<font color=0x333333>","", false).replace("</font>","", false)

fun String.toOpen(): String {
    // Splits on single spaces, so consecutive spaces give empty words.
    val w = this.split(" ")
    val stringPern = "(?i)เปิด"
    // Only the first word is searched; the rest is appended with a leading space, so two spaces
    // separate them, and a one-word input ends with a space.
    val boldText = stringPern.toRegex().replace(w[0], "<font color=0x00A99D>เปิด</font>")
    var subString = ""
    for(i in 1 until w.size){
        subString += " "+w[i]
    }
    return "$boldText $subString"
}

fun String.toClosed(): String {
    val w = this.split(" ")
    val stringPern = "(?i)ปิด"
    // A first word containing เปิด also matches, since ปิด is part of it.
    val boldText = stringPern.toRegex().replace(w[0], "<font color=0xDC0E0E>ปิด</font>")
    var subString = ""
    for(i in 1 until w.size){
        subString += " "+w[i]
    }
    return "$boldText $subString"
}

fun String.multiSizeSpan(val1: String, size1: Int, val2: String, size2: Int, val3: String?, size3: Int?, val4: String?, size4: Int?): Spanned{
    val html = "<font size=\"${size1}\">${val1}</font> <font size=\"${size2}\">${val2}</font>" +
            (if (val3 != null) " <font size=\"${size3}\">${val3}</font>" else "") +
            (if (val4 != null) " <font size=\"${size4}\">${val4}</font>" else "")
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        return Html.fromHtml(html, 0)
    else
        return Html.fromHtml(html)
}

fun String.toBirthDayFormat() : String {
    var output = ""
    if(this.isNotEmpty()){
        try {
            val inputFormatter = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US)
            val outputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            val birthDate = LocalDate.parse(this, inputFormatter)
            // Buddhist Era years are converted to Common Era
            val ce = birthDate.year.let {
                // Years above 2400 drop by 543, so 2533 becomes 1990; withYear turns an invalid
                // leap day into the 28th.
                if(it>2400) it.minus(543) else it
            }
            val result = birthDate.withYear(ce).format(outputFormatter)
            output = result
        }catch (e: DateTimeParseException){

        }
    }
    return output
}

fun String.toBirthDayShowFormat() : String {
    var output = ""
    if(this.isNotEmpty()){
        try {
            val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            // MMMM renders the full month name in the default locale.
            val outputFormatter = DateTimeFormatter.ofPattern("dd-MMMM-yyyy")
            val birthDate = LocalDate.parse(this, inputFormatter)
            val result = birthDate.format(outputFormatter)
            output = result
        }catch (e: DateTimeParseException){

        }
    }
    return output
}

// Function forms of the extensions above, for callers that pass the string as the first argument.
@JvmName("toSpannedOf")
fun toSpanned(s: String) = s.toSpanned()

@JvmName("toBlackStringOf")
fun toBlackString(text: String, s: String) = text.toBlackString(s)

@JvmName("unBlackStringOf")
fun unBlackString(s: String) = s.unBlackString()

@JvmName("toOpenOf")
fun toOpen(s: String) = s.toOpen()

@JvmName("toClosedOf")
fun toClosed(s: String) = s.toClosed()
