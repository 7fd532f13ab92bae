/*
 * Builds a context whose resources use a given language code. wrap also sets the JVM default
 * locale (and, from API 24, the default LocaleList). It derives the result from the application
 * context with an override Configuration that sets only that locale, so the returned context is
 * not this wrapper.
 */
package th.co.midetec.nostramap.customcontext

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList

import java.util.Locale

class CustomContextWrapper(base: Context) : ContextWrapper(base) {

    var context:Context = base
    private val config = Configuration()

    fun wrap(language:String) : Context{
        val locale = Locale(language)
        Locale.setDefault(locale)
        context.applicationContext.resources.configuration.setLocale(locale)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            config.setLocales(localeList)
        } else {
            config.setLocale(locale)
        }
        return context.applicationContext.createConfigurationContext(config)
    }
}
