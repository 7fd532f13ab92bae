/*
 * Fetches PDPA term-of-service data through PDPARepository and keeps the latest non-null list in a
 * LiveData, which callers read by value through getPDPA.
 */
package th.co.midetec.nostramap.login.about

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import th.co.midetec.nostramap.model.PdpaData
import th.co.midetec.nostramap.model.repository.remote.PDPARepository
import th.co.midetec.nostramap.model.repository.remote.Services

class AboutViewModel(private val services: Services) : ViewModel() {
    private val _pdpaData: MutableLiveData<ArrayList<PdpaData>> = MutableLiveData()
    private val pdpaRepository = PDPARepository(services)

    fun getPDPA(): ArrayList<PdpaData>? = _pdpaData.value

    fun getTermOfService(deviceId : String?, regisId : String?) {
        // postValue delivers the list on the main thread later, so getPDPA can still return null
        // or the previous list right after this call.
        pdpaRepository.getTermOfService(deviceId,regisId,{ data ->
            if (data != null) {
                _pdpaData.postValue(data)
            }
        }, {

        })
    }

}
