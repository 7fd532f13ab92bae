/*
 * Creates RoadIncorrectViewModel instances for ViewModelProvider.
 */
package th.co.midetec.nostramap.feedbackreport.roadIncorrect

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.remote.Services

class RoadIncorrectViewModelFactory(context: Context, private val service: Services) : ViewModelProvider.Factory {

    val context = context

    /**
     * Ignores modelClass and always returns a RoadIncorrectViewModel. Each call gives that view
     * model its own new FuseLocationSource.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val location = FuseLocationSource.newInstance(context)
        return RoadIncorrectViewModel(location, service) as T
    }
}
