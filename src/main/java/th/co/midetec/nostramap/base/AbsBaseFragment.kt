/*
 * Provides a base fragment that resolves its language as soon as the fragment object is
 * constructed. On API 24 and below, it pushes that locale onto the host context's resources before
 * the activity-created callback continues. The wrapper is built lazily from requireContext(), so
 * it must not be read before attachment.
 */
package th.co.midetec.nostramap.base

import android.os.Build
import android.os.Bundle

import androidx.fragment.app.Fragment

import java.util.Locale

abstract class AbsBaseFragment : Fragment() {
    private val mContextWrapper: ContextWrapper by lazy { ContextWrapper(requireContext()) }
    val contextWrapper get() = mContextWrapper
    @JvmName("contextWrapperOf") fun getContextWrapper() = mContextWrapper
    /**
     * Unlike the activity's lazy field, this runs at construction: any non-Thai default such as
     * "de" yields EN and also resets the JVM default locale.
     */
    private val currentLanguage = when(Locale.getDefault().language != AbsBaseActivity.TH){
        true ->{
            Locale.setDefault(Locale(AbsBaseActivity.EN))
            AbsBaseActivity.EN
        }
        else -> AbsBaseActivity.TH
    }

    val currentLang get() = currentLanguage
    @JvmName("currentLangOf") fun getCurrentLang() = currentLanguage

    fun isThai() : Boolean {
        return currentLanguage == AbsBaseActivity.TH
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT <= 24) {
            val displayMetrics = requireContext().resources.displayMetrics
            val configuration = requireContext().resources.configuration
            configuration.setLocale(Locale(currentLang))
            requireContext().resources.updateConfiguration(configuration, displayMetrics)
        }
        super.onActivityCreated(savedInstanceState)
    }
}
