package th.co.midetec.nostramap.addlocation

import th.co.midetec.nostramap.model.repository.remote.Services
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AddLocationViewModelFactory(private val services: Services) : ViewModelProvider.Factory {
    /**
     * Always builds an AddLocationViewModel; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AddLocationViewModel(services) as T
    }
}
