package th.co.midetec.nostramap.feedbackreport.reporterdetail

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class ReporterDetailViewModelFactory(val context: Context,private val services: Services): ViewModelProvider.Factory {
     override fun <T: ViewModel?> create(modelClass: Class<T>): T {
        // This always builds a ReporterDetailViewModel from the context and the given services,
        // whatever modelClass asks for. The cast to T is unchecked.
        return ReporterDetailViewModel(ProfilePreferrence(context), AndroidResources(context), services) as T
    }

}
