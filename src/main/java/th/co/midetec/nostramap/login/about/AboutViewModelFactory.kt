package th.co.midetec.nostramap.login.about

import th.co.midetec.nostramap.model.repository.remote.Services
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AboutViewModelFactory(private val services: Services) : ViewModelProvider.Factory {
    /**
     * Always builds an AboutViewModel; the cast to T is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AboutViewModel(services) as T
    }
}
