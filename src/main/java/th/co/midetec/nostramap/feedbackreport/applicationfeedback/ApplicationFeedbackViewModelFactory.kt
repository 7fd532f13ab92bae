/*
 * Supplies the application feedback view model with a fused location source and a backend client,
 * both built from the factory's context on each create call.
 */
package th.co.midetec.nostramap.feedbackreport.applicationfeedback

import android.content.Context
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.remote.Services
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ApplicationFeedbackViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * Always builds an ApplicationFeedbackViewModel; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A new Services object is made here rather than the shared getInstance one.
        return ApplicationFeedbackViewModel(FuseLocationSource.newInstance(context), Services(context)) as T
    }
}
