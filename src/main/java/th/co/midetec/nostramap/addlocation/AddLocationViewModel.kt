/*
 * Looks up places for a map point and publishes them to the view as ResultItem values.
 * searchLocation posts nearby results to searchResult. identifyLocation resolves a point through
 * NTIdentifyService and stores the built item as the current selection. It then either posts that
 * item to locationData at once, or first calls getFullExtraContent to fill in email, telephone and
 * web. The isAdd flag is copied onto the selected item before each of these posts. Both network
 * calls subscribe on the io scheduler and deliver on the main thread.
 */
package th.co.midetec.nostramap.addlocation

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import th.co.midetec.nostramap.model.FullExtraBody
import th.co.midetec.nostramap.model.Location
import th.co.midetec.nostramap.model.ResultItem
import th.co.midetec.nostramap.model.SearchBody
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.bridavio.ServiceRequestListener
import th.co.bridavio.common.NTPoint
import th.co.bridavio.query.poi.NTIdentifyParameter
import th.co.bridavio.query.poi.NTIdentifyResult
import th.co.bridavio.query.poi.NTIdentifyService

@SuppressLint("CheckResult")
class AddLocationViewModel(
    private val services: Services
) : ViewModel() {
    private val _searchResult = MutableLiveData<ArrayList<ResultItem>>()
    val searchResult: LiveData<ArrayList<ResultItem>>
        get() = _searchResult

    private val _locationData = MutableLiveData<ResultItem?>()
    val locationData: LiveData<ResultItem?>
        get() = _locationData

    /**
     * identifyLocation replaces this item, and getFullExtraContent fills contact fields into it in
     * place before it is posted.
     */
    private var _locationSelect: ResultItem? = null
    var identifyLocation : Location? = null
    /**
     * Starts false and only setIsAdd changes it; nothing here turns it back to false.
     */
    private var isAdd = false

    fun setIsAdd(){
        isAdd = true
    }

    var locationSelect: ResultItem?
        get() = _locationSelect
        set(data) {
        this._locationSelect = data
    }
    /**
     * Posts a caller-chosen item directly, leaving locationSelect and isAdd untouched.
     */
    fun setShowLocationDetailFormSearch(data: ResultItem) { this._locationData.postValue(data) }

    fun searchLocation(location: Location) {
        val autoSearchUrl = ServiceUrl.autoSearchUrl
        val body = SearchBody(location.lon, location.lat)

        services.loadService("", autoSearchUrl).searchfeedback(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _searchResult.postValue(it.result)
            }, {
                it.hashCode()
                // On failure a null list is posted, so searchResult observers must handle null as
                // well as a list.
                _searchResult.postValue(null)
            })

    }

    fun initIsAdd(isAddLocation: Boolean){
        // Copies the view model's isAdd flag onto the selected item; with no selection this does
        // nothing.
        _locationSelect?.isAdd = isAdd
    }

    fun skipFullExtraContent(){
        initIsAdd(isAdd)
        // Posts the current selection without extra contact data, which is null if nothing has
        // been identified yet.
        _locationData.postValue(_locationSelect)
    }

    fun getFullExtraContent(data: ResultItem) {
        // Missing fields fall back to empty strings and 0.0 coordinates so the request body can
        // always be built.
        val nostraId: String = data.nostraId ?: ""
        val nameE: String = data.nameE ?: ""
        val catcode: String = data.catcode ?: ""
        val lat = data.lat ?: 0.0
        val lon = data.lon ?: 0.0
        val body = FullExtraBody(catcode, nostraId, nameE, "", lon, "en", lat)
        val extraUrl = ServiceUrl.extraUrl
        services.loadService("", extraUrl).fullContent(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The response fills the stored selection, not the data argument; when called from
                // identifyLocation they are the same object.
                _locationSelect?.email = it.extracont?.email
                _locationSelect?.telephone = it.extracont?.tel
                _locationSelect?.web = it.extracont?.website
                initIsAdd(isAdd)
                _locationData.postValue(_locationSelect)
            }, {
                // On error the selection is still posted, without the extra contact fields, so the
                // view still gets a result.
                initIsAdd(isAdd)
                _locationData.postValue(_locationSelect)
                Log.i("loading Api", "on Error  ${it.message}")
            }, {

            })

    }

    /**
     * isSkipFullContent posts the identified item without the extra-content request; skipFailCase
     * chooses between a fallback item and null when identify fails.
     */
    fun identifyLocation(location: Location, isSkipFullContent:Boolean = false, skipFailCase : Boolean = false) {
        val param = NTIdentifyParameter(NTPoint(location.lon, location.lat))
        NTIdentifyService.executeAsync(param, object : ServiceRequestListener<NTIdentifyResult> {
            override fun onResponse(result: NTIdentifyResult?) {
                // Every field is read with safe calls, so a null result still builds an item that
                // holds only the passed coordinates.
                val telephenNumber = result?.telephoneNumber
                val nostraId = result?.nostraId
                val adminLev1Eng = result?.adminLevel1?.englishName
                val adminLev1Local = result?.adminLevel1?.localName
                val adminLev2Eng = result?.adminLevel2?.englishName
                val adminLev2local = result?.adminLevel2?.localName
                val adminLev3Eng = result?.adminLevel3?.englishName
                val adminLev3Local = result?.adminLevel3?.localName
                val adminLev4Eng = result?.adminLevel4?.englishName
                val adminLev4Local = result?.adminLevel4?.localName
                val houseNumber = result?.houseNumber
                val englishName = result?.englishName

                val localName = result?.localName
                val branchEnglish = result?.branch?.englishName
                val branchLocal = result?.branch?.localName
                val categoryCode = result?.categoryCode
              // Coordinates come from the location argument, not the identify result, so the item
              // matches the point that was queried.
              val  _resItem = ResultItem(
                    telephenNumber,
                    nostraId,
                    adminLev4Local,
                    houseNo = houseNumber,
                    lat = location.lat,
                    lon = location.lon,
                    nameE = englishName, nameL = localName, adminLevel1L = adminLev1Local,
                    adminLevel2L = adminLev2local, adminLevel3L = adminLev3Local,
                    adminLevel3E = adminLev3Eng, adminLevel4E = adminLev4Eng, branchE = branchEnglish,
                    branchL = branchLocal, catcode = categoryCode, adminLevel1E = adminLev1Eng,
                    adminLevel2E = adminLev2Eng
                )
                _locationSelect = _resItem

                if(isSkipFullContent){
                    skipFullExtraContent()
                }else{
                    _locationSelect?.let { getFullExtraContent(it) }
                }
            }

            override fun onError(errorMessage: String?, statusCode: Int) {
                // With skipFailCase the fallback item carries only coordinates and a generic name;
                // it is not stored in locationSelect and gets no isAdd flag.
                if (skipFailCase){
                    // Fallback item for a spot the identify service can't resolve
                    val resItem = ResultItem(lat = location.lat, lon = location.lon, nameE = "Area",
                        nameL = "พื้นที่")
                    _locationData.postValue(resItem)
                }else{
                    // Null tells locationData observers that identify failed.
                    _locationData.postValue(null)
                }

                Log.i("iden", errorMessage ?: "")
            }

        })
    }
}
