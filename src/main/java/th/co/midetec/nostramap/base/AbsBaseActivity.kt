/*
 * Provides a base activity that applies a language saved in shared preferences when the activity's
 * context is attached, and exposes the resolved language and a locale-aware resource helper.
 * attachBaseContext runs before onCreate and may swap in a CustomContextWrapper. The lazy wrapper
 * and language fields are resolved later, on first read. setCurrentPage records a page name in a
 * top-level variable shared across the process.
 */
package th.co.midetec.nostramap.base

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

import th.co.midetec.nostramap.customcontext.CustomContextWrapper
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.R

abstract class AbsBaseActivity : AppCompatActivity() {
    /**
     * Built when first read; it wraps the activity itself, so lookups go through whatever base
     * context attachBaseContext installed.
     */
    private val mContextWrapper : ContextWrapper by lazy { ContextWrapper(this) }
    val contextWrapper get() = mContextWrapper
    @JvmName("contextWrapperOf") fun getContextWrapper() = mContextWrapper
    /**
     * Evaluated on first use: any default language other than Thai becomes English, and the JVM
     * default locale is reset to English as a side effect.
     */
    private val currentLanguage by lazy { when(Locale.getDefault().language != TH){
        true ->{
            Locale.setDefault(Locale(EN))
            EN
        }
        else -> TH
    } }

    val lang get() = currentLanguage
    @JvmName("langOf") fun getLang() = currentLanguage

    companion object{
        const val TH = "th"
        const val EN = "en"
        const val SPLASH = "splash"
        const val NEWS = "news"
        const val OTHER = "other"
        const val IS_FROM_NOTIFICATION_KEY  = "key"
    }

    override fun attachBaseContext(newBase: Context?) {
        val sharedPref = newBase?.getSharedPreferences(
            newBase.resources.getString(R.string.sharedpreferences_setting),
            Context.MODE_PRIVATE
        )
        // sharedPref is only non-null when newBase is non-null
        val language = sharedPref?.getString(newBase!!.resources.getString(R.string.key_language), "")
        // A missing or empty saved language passes the incoming context through unchanged, while a
        // value such as "th" wraps it so resources resolve with Locale("th").
        if(language != null && language.isNotEmpty()){
            val ctx = CustomContextWrapper(newBase!!).wrap(language)
            super.attachBaseContext(ctx)
        }else{
            super.attachBaseContext(newBase)
        }
    }

    /**
     * This overwrites the process-wide currentActiviy, so the most recent caller's page name is
     * the one kept.
     */
    fun setCurrentPage(pageName: String){
        currentActiviy = pageName
    }

    fun getDeviceId_2() : String {
        return AndroidResources(this).deviceId
    }
}
