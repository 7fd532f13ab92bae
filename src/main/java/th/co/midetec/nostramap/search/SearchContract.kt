/*
 * Declares the two sides of the search screen: what the presenter may ask the screen to show, and
 * what the screen may ask the presenter to do. The View is tied to the concrete SearchPresenter
 * through setPresenter, and the Presenter also inherits BasePresenter's members. Presenter methods
 * cover typed, voice and category searches, saved places and routes, and connection checks. View
 * methods cover results, loading and not-found states, and the home, work and current-location
 * controls.
 */
package th.co.midetec.nostramap.search

import android.content.Intent
import com.google.android.gms.common.api.ResolvableApiException
import org.json.JSONArray
import org.json.JSONException
import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.model.CatSearch
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.bridavio.search.location.NTLocationSearchParameter

interface SearchContract {
    interface View{
        fun setPresenter(searchPresenter: SearchPresenter)
        /**
         * Implementations may throw JSONException while reading the suggestion array, and callers
         * must handle it.
         */
        @Throws(JSONException::class)
        fun setAutoSearchList(jsonArr: JSONArray, keyWord: String)
        fun setFirstCatCode(catCode: String, catname_th: String, catimg: String)
        fun setSecondCatCode(catCode: String, catname_th: String, catimg: String)
        fun setThirdCatCode(catCode: String, catname_th: String, catimg: String)
        fun showSearchResultSet(resultSet: List<IdenResult>, catSearch: CatSearch?)
        fun hideHome()
        fun showHome()
        fun hideWork()
        fun showWork()
        fun showLoadingScreen()
        fun hideLoadingScreen()
        /**
         * Receives the exception from a failed location-settings check; the view can resolve it to
         * prompt the user to turn location on.
         */
        fun alertNoLocation(locationSettingRequest: ResolvableApiException)
        fun locationTurnOn()
        fun showRouteModeMenu(rootView: android.view.View)
        fun setCurrentToFav(type: String)
        fun hideLastCatList()
        fun hideSoftKeyboard()
        fun setSearchMessage(message: String)
        fun logging(nTLocationSearchParameter: NTLocationSearchParameter)
        fun loggingCategory(nTLocationSearchParameter: NTLocationSearchParameter)
        fun showVoiceSearchDialog(static_reco: Intent)
        fun changeToTextChangeMode()
        fun showCurrentBtn()
        fun setSearchSource(isSearchFromMapCenter: Boolean)
        fun showCurrentDividerAndBg()
        fun showMarkOnMap()
        fun showResultNotFound()
        fun showSnackBar()
    }

    interface Presenter: BasePresenter{
        fun onTyping(s: CharSequence):kotlin.Unit
        fun onDoneBySameKeyword()
        fun onDoneAction(keyWord: String, action: String)
        fun getPoi(poiSize: Int): List<TempPlace>?
        fun getHome(): TempPlace?
        fun getWork(): TempPlace?
        fun getPoiByName(name: String): List<TempPlace>?
        fun getRouteByName(name: String): java.util.ArrayList<RouteData>
        fun onSearchByVoice()
        fun searchByAction(action: SearchAction)
        fun setCatCode(catCode: String)
        /**
         * Accepts a value of any enum type, so nothing here checks which mode enum is passed.
         */
        fun setSearchMode(searchMode: Enum<*>)
        fun onCurrentLocationClicked()
        fun setLastCatCode()
        fun unsubscribeAutoSearch()
        fun destroy()
        fun changeToTextChangeMode()
        fun checkInternetConnection(): Boolean
        fun isVoiceSearch(voiceSearch: SearchType)
    }
}
