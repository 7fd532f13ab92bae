/*
 * Wraps a Context to read strings and string arrays in Thai or English, whichever the JVM default
 * locale resolves to. Each lookup first calls getLocaleLng, which may reset the default to
 * English. It then builds a fresh wrapper for that locale through wraper and reads the resource
 * from it.
 */
package th.co.midetec.nostramap.base

import android.content.Context
import android.os.Build
import android.os.LocaleList

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes

import java.util.Locale

import th.co.midetec.nostramap.R

class ContextWrapper(private val base: Context): android.content.ContextWrapper(base) {
    /**
     * The language codes come from string resources, so they are read through this wrapper's
     * current resources; any other default language is forced to English.
     */
    private fun getLocaleLng(): String {
        var lng : String
        if(Locale.getDefault().language == getString(R.string.th)){
            lng = getString(R.string.th)
        }else{
            Locale.setDefault(Locale(getString(R.string.en)))
            lng = getString(R.string.en)
        }
        return lng
    }
    fun wraper(context: Context, newLocale: Locale): ContextWrapper {
        var ctx = context
        val res = ctx.resources
        val configuration = res.configuration
        // Above API 24 the locale goes into a new configuration context and the default
        // LocaleList. At API 24 and below, updateConfiguration changes the base resources in
        // place, which affects every user of them.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale)
            val localeList = LocaleList(newLocale)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            ctx = context.createConfigurationContext(configuration)
        } else {
            val displayMetrics = res.displayMetrics
            val configuration = res.configuration
            configuration.setLocale(newLocale)
            res.updateConfiguration(configuration, displayMetrics)
        }
        return ContextWrapper(ctx)
    }
    fun getStringResource(@StringRes text:Int) : String {
        val lng = getLocaleLng()
        return wraper(base,Locale(lng)).getString(text)
    }

    fun getStringArray(@ArrayRes text:Int) : Array<String> {
        val lng = getLocaleLng()
        return wraper(base,Locale(lng)).resources.getStringArray(text)
    }
}
