/*
 * Small helpers for reading assets as text, turning strings into HTML spans, formatting epoch
 * times and date strings, and coloring matches in a TextView. Each formatter catches its
 * exceptions and returns an empty string instead, and the JvmName wrappers give plain static names
 * for calls from Java.
 */
package th.co.midetec.nostramap.utils

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.text.Charsets
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

fun loadJSONFromAsset(context: Context, fileName: String): String {
    var json = ""
    try {
        val ins = context.assets.open(fileName)
        // Sizes the buffer from available() and fills it with one read; on IOException the stack
        // trace is printed and an empty string is returned.
        val size = ins.available()
        val buffer = ByteArray(size)
        ins.read(buffer)
        ins.close()
        json = String(buffer, Charsets.UTF_8)

    } catch (ex: IOException) {
        ex.printStackTrace()
        return ""
    }
    return json
}

fun String.toHTML(): Spanned{
    val htmlString:Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    }else{
        Html.fromHtml(this)
    }
    return htmlString
}

/**
 * Treats the receiver as seconds since the epoch and renders it in Asia/Bangkok time, so 0 gives
 * 07:00:00 on the epoch day; any failure yields an empty string.
 */
fun Long.dateFromLong():String {
    return try {
        LocalDateTime.ofInstant(
            Instant.ofEpochSecond(this),
            ZoneId.of("Asia/Bangkok")
        ).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
    }catch (e:Exception){
        ""
    }
}

fun TextView.highLightText(textToHighlight:String) {
    val tvt = text.toString()
    val highlight = textToHighlight.trim()
    var ofe = tvt.indexOf(highlight, 0, true)
    val wordToSpan = SpannableString(text)
    var ofs = 0
    // Colors each case-insensitive match black and resumes the search one character past the match
    // start, so overlapping matches count: highlighting "aa" in "aaa" spans 0 to 2 and 1 to 3.
    while (ofs < tvt.length && ofe != -1) {
        ofe = tvt.indexOf(highlight, ofs, true)
        if (ofe == -1)
            break else {
            wordToSpan.setSpan(ForegroundColorSpan(Color.BLACK), ofe, ofe + highlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setText(wordToSpan, TextView.BufferType.SPANNABLE)
        }
        ofs = ofe + 1
    }
}

@JvmName("highLightTextOf")
fun highLightText(view: TextView, textToHighlight: String) = view.highLightText(textToHighlight)

@JvmName("dateFormatOf")
fun dateFormat(time: Long) = time.dateFormat()

/**
 * SimpleDateFormat treats the Long as milliseconds since the epoch and uses the default time zone.
 */
fun Long.dateFormat():String{
    return try {
        val fp = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault()).format(this)
        return fp
    }catch (e:Exception){
        ""
    }
}

@JvmName("formatMediaDateOf")
fun String?.formatMediaDate() = formatMediaDate(this)

/**
 * Tries the compact form such as yyyyMMdd'T'HHmmss first, then "yyyy MM dd" with time
 * 00:00:00.000; null input or two failed parses give an empty string.
 */
fun formatMediaDate(date:String?):String{
    return try {
        val p = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault()).parse(date)
        SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault()).format(p)
    }catch (e:Exception){
        try {
            val p = SimpleDateFormat("yyyy MM dd", Locale.getDefault()).parse(date)
            SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault()).format(p)
        }catch (e1:Exception){
            ""
        }
    }
}
