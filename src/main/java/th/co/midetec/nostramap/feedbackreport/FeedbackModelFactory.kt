package th.co.midetec.nostramap.feedbackreport

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FeedbackModelFactory : ViewModelProvider.Factory {
    /**
     * Always builds a FeedbackViewModel; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return FeedbackViewModel() as T
    }
}
