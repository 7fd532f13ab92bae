/*
 * Supplies the view model for the image and video picker, giving it a LoadBitmapTask built on the
 * factory's context, whatever class is requested.
 */
package th.co.midetec.nostramap.feedbackreport

import android.content.Context
import th.co.midetec.nostramap.utils.LoadBitmapTask
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AddImageVideoViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * Always builds an AddImageVideoViewModel; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AddImageVideoViewModel(LoadBitmapTask(context)) as T
    }
}
