/*
 * Returns metre and kilometre unit labels: the escaped strings when the default locale's language
 * is th, else m and km, re-reading the locale on each call.
 */
package th.co.midetec.nostramap.model

import java.util.Locale

class MUnit {
    companion object {
        fun getM(): String {
            val locale = Locale.getDefault()
            return if (locale.getLanguage() == "th") "\u0e21" else "m"
        }

        fun getKM(): String {
            val locale = Locale.getDefault()
            return if (locale.getLanguage() == "th") "\u0e01\u0e21" else "km"
        }
    }
}
