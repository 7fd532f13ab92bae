/*
 * Creates AddEditMissingPlaceViewModel with the given Services and FuseLocationSource so a
 * ViewModelProvider can supply it.
 */
package th.co.midetec.nostramap.feedbackreport.addeditmissingplace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.remote.Services

class AddEditMissingPlaceViewModelFactory(private val service: Services,
                                          private val location: FuseLocationSource) : ViewModelProvider.Factory{
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // The cast to T is unchecked, so modelClass is never consulted and this ViewModel is
        // returned for any request.
        return (AddEditMissingPlaceViewModel(service,location) as T)
    }

}
