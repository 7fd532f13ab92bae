/*
 * Keeps one shared catCode string in a lazily created singleton. newInstance uses double-checked
 * locking on a volatile field and keeps only the application context. Later calls ignore their
 * argument.
 */
package th.co.midetec.nostramap.view.bottomSheetExtraContent

import android.content.Context

class CategoryCodeModel(private val context: Context) {
    var catCode: String = ""

    companion object {
        @Volatile
        private var instance: CategoryCodeModel? = null

        fun newInstance(context: Context?): CategoryCodeModel {
            return instance ?: synchronized(this) {
                instance ?: CategoryCodeModel(context!!.applicationContext).also { instance = it }
            }
        }
    }
}
