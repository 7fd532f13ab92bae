/*
 * Supplies the view model for reporting wrong search results, giving it a fused location source
 * created from the factory's context each time create is called.
 */
package th.co.midetec.nostramap.feedbackreport.searchincorrect

import android.content.Context
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SearchResultsIncorrectViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    /**
     * Always builds a SearchResultsIncorrectViewModel; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SearchResultsIncorrectViewModel(FuseLocationSource.newInstance(context)) as T
    }
}
