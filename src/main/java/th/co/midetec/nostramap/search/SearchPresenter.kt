/*
 * Runs a place-search screen. It loads the category list and recent categories at start, turns
 * keyword, category and action requests into location searches around the user or the map center,
 * maps each result set into IdenResult rows and hands them to the view. It also serves
 * autocomplete, voice input and favourite lookups. Overlapping searches share searchCount,
 * isWaitingForResult, isSearchFromMapCenter and lastKnowLocation, which decide whether a reply is
 * shown and how it is ordered. start must run before the category methods, because allCat is
 * lateinit, and setSearchMode must run before any reply arrives or a current-location click,
 * because searchType is lateinit.
 */
package th.co.midetec.nostramap.search

import android.content.Intent
import android.location.Location
import android.speech.RecognizerIntent

import com.google.android.gms.common.api.ResolvableApiException

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.apache.commons.io.IOUtils
import org.json.JSONArray

import th.co.midetec.nostramap.map.mapActivity.MapActivity
import th.co.midetec.nostramap.map.mapFragment.MapModel
import th.co.midetec.nostramap.model.AutoSearch
import th.co.midetec.nostramap.model.CatSearch
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.NostraPoint
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.utils.Calculator
import th.co.bridavio.ServiceRequestListener
import th.co.bridavio.common.NTPoint
import th.co.bridavio.search.location.NTLocationSearchParameter
import th.co.bridavio.search.location.NTLocationSearchResultSet
import th.co.bridavio.search.location.NTLocationSearchService

class SearchPresenter(
    private val view: SearchContract.View,
    private val resource: AndroidResources,
    internal val location: FuseLocationSource,
    internal val mapModel: MapModel,
    private val searchPref: SearchPreference,
    private val services: Services,
    private val localRepository: LocalRepository
) : SearchContract.Presenter {

    /**
     * Filled from the assets in start; setCatCode and setLastCatCode iterate it, so calling either
     * before start throws UninitializedPropertyAccessException.
     */
    private lateinit var allCat: ArrayList<CatSearch>
    /**
     * Origin for each result's distance: the last location fix, or the coordinates of a
     * SearchAction. While it is null, distances are measured from latitude 0.0, longitude 0.0.
     */
    internal var lastKnowLocation: Location? = null
    private var lastParam: NTLocationSearchParameter? = null
    /**
     * Category chosen in setCatCode, passed with non-route results so the view can show it.
     */
    private var mCategoryList: CatSearch? = null
    /**
     * Number of searches still waiting for a reply. Each search call adds one and each reply or
     * error removes one, so a reply is shown only when it brings the count back to zero. Example:
     * two searches in flight give 2; the first reply drops it to 1 and is discarded, and the
     * second drops it to 0 and is shown.
     */
    private var searchCount = 0
    private lateinit var searchType: Enum<*>
    /**
     * Evaluated once, when the presenter is built, so a later language change is not picked up.
     */
    private val isThai: Boolean = MapActivity.lang == "th"
    /**
     * When true, non-route results keep the service's order and the view is told they came from
     * the map center; when false, they are sorted by distance.
     */
    internal var isSearchFromMapCenter = true
    /**
     * Set true when a new search starts and false by notWaitingForResult; while false, any reply
     * that arrives is dropped.
     */
    private var isWaitingForResult = true
    /**
     * Holds only the autocomplete subscriptions, so unsubscribeAutoSearch cancels pending
     * suggestions and nothing else.
     */
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()


    /**
     * KEYWORD and CATEGORY pick the logging call in search; the favourite types are the query keys
     * for localRepository and the value sent to setCurrentToFav.
     */
    companion object {
        private const val CATEGORY = "Category"
        private const val KEYWORD = "Keyword"
        const val FAV_TYPE_HOME = "home"
        const val FAV_TYPE_WORK = "work"

        fun newInstance(
            view: SearchContract.View,
            resource: AndroidResources,
            location: FuseLocationSource,
            mapModel: MapModel,
            searchPref: SearchPreference,
            services: Services,
            localRepository: LocalRepository
        ): SearchPresenter {
            return SearchPresenter(
                view,
                resource,
                location,
                mapModel,
                searchPref,
                services,
                localRepository
            )
        }
    }

    init {
        // Registers with the view during construction, so the view already holds this presenter
        // before start is called.
        view.setPresenter(this)
    }

    override fun start() {
        if (checkInternetConnection()) {
            // Downloads certificate bytes and passes them to services; failures are dropped, and
            // this subscription is not added to compositeDisposable.
            services.getSSl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ responseBody ->
                    val inputStream = responseBody?.byteStream()
                    // Reads the whole response stream into memory before handing it over.
                    val serviceCert = IOUtils.toByteArray(inputStream)
                    services.setCert(serviceCert)

                }, {
                    // errors are ignored
                })
        } else {
            view.showSnackBar()
        }
        // allCat must be assigned before setLastCatCode runs, because that method iterates it.
        allCat = resource.readAssetsCatSearch()
        setLastCatCode()
    }

    /**
     * FAV_HOME and FAV_WORK match both the first and second blocks, so they hide the recent
     * categories and also show the current-location button, mark-on-map control and divider.
     */
    override fun setSearchMode(searchMode: Enum<*>) {
        this.searchType = searchMode

        if (searchMode === SearchType.VOICE_SEARCH) {
            onSearchByVoice()
        } else if (searchMode === SearchType.ROUTE_SEARCH_START
            || searchMode === SearchType.FAV_WORK
            || searchMode === SearchType.FAV_HOME) {
            view.hideLastCatList()
        }

        if (searchMode === SearchType.ROUTE_SEARCH_DESTINATION
            || searchMode === SearchType.FAV_WORK
            || searchMode === SearchType.FAV_HOME) {
            view.showCurrentBtn()
            view.showMarkOnMap()
            view.showCurrentDividerAndBg()
        }

        if (searchMode === SearchType.ROUTE_CURRENT || searchMode === SearchType.ROUTE_SEARCH_DESTINATION) {
            view.showMarkOnMap()
        }
    }

    override fun onDoneAction(keyWord: String, action: String) {
        // Re-opens the result gate, so a reply to this search is shown even after
        // notWaitingForResult was called.
        isWaitingForResult = true
        view.showLoadingScreen()
        if (!checkInternetConnection()) {
            view.showSnackBar()
            view.showResultNotFound()
            return
        }
        location.startLocation()
        view.hideSoftKeyboard()
        // Both search entry points build the same query: country TH, up to 20 results, radius 0.
        val param = NTLocationSearchParameter(keyWord)
        param.country = "TH"
        param.numberOfResult = 20
        param.radius = 0

        // The search starts from the callbacks of the location settings task, not from this
        // method, so the method returns before any result arrives.
        location.locationSetting.apply {
            addOnSuccessListener {
                location.startLocation()
                // Stops updates on each fix and keeps the latest one; the search itself runs only
                // when the stream completes or fails, so a stream that never ends starts no
                // search.
                location.observableLocation
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        location.stopLocation()
                        location.gotLocationService()
                    }
                    .subscribe({
                        lastKnowLocation = it
                    }, {
                        // on a location error, search around the map center
                        isSearchFromMapCenter = true
                        param.point = NTPoint(mapModel.centerPoint.x, mapModel.centerPoint.y)
                        search(param, action)
                    }, {
                        // search around the user when near the map center, otherwise around the map center
                        lastKnowLocation?.let {
                            // Compares the map center (y as latitude, x as longitude) with the
                            // fix. Example: a distance of 30 searches around the user and sorts by
                            // distance; 80 searches around the map center in service order. If
                            // there was no fix, the point is left unset and isSearchFromMapCenter
                            // keeps its previous value.
                            val distance = Calculator().distanceCalculate(
                                mapModel.centerPoint.y, mapModel.centerPoint.x, it.latitude, it.longitude
                            )

                            if (distance < 50) {
                                isSearchFromMapCenter = false
                                param.point = NTPoint(it.longitude, it.latitude)
                            } else {
                                isSearchFromMapCenter = true
                                param.point = NTPoint(mapModel.centerPoint.x, mapModel.centerPoint.y)
                            }
                        }

                        search(param, action)
                    })
            }

            addOnFailureListener {
                // A fallback search around the map center runs only for a resolvable settings
                // failure; other failures start no search and show no result.
                if (it is ResolvableApiException) {
                    param.point = NTPoint(mapModel.centerPoint.x, mapModel.centerPoint.y)

                    search(param, action)
                } else {
                    view.hideLoadingScreen()
                    view.showResultNotFound()
                }
            }
        }
    }

    /**
     * Search.
     */
    fun search(param: NTLocationSearchParameter, action: String) {
        // Logs the query by kind, counts it as outstanding and starts an asynchronous search.
        // Replies come through the listener below, which maps each result, sorts a copy by
        // ascending distance and shows it only if this was the last outstanding search and results
        // are still wanted.
        if (action == KEYWORD) {
            view.logging(param)
        } else {
            view.loggingCategory(param)
        }
        onClickSearch()
        NTLocationSearchService.executeAsync(param, object : ServiceRequestListener<NTLocationSearchResultSet> {
            override fun onResponse(result: NTLocationSearchResultSet) {
                // Missing admin levels or branch give empty names and missing route points fall
                // back to the location point; a result without a location point still throws
                // NullPointerException via `!!` inside this callback.
                val iden = result.results.map {
                    IdenResult(
                            adminLevel1_E = it.adminLevel1?.englishName ?: "", adminLevel1_L = it.adminLevel1?.localName ?: "",
                            adminLevel2_E = it.adminLevel2?.englishName ?: "", adminLevel2_L = it.adminLevel2?.localName ?: "",
                            adminLevel3_E = it.adminLevel3?.englishName ?: "", adminLevel3_L = it.adminLevel3?.localName ?: "",
                            adminLevel4_E = it.adminLevel4?.englishName ?: "", adminLevel4_L = it.adminLevel4?.localName ?: "",
                            branch_E = it.branch?.englishName ?: "", branch_L = it.branch?.localName ?: "",
                            catCode = it.categoryCode,
                            distance = Calculator().distanceCalculate(
                                    lastKnowLocation?.latitude ?: 0.0, lastKnowLocation?.longitude
                                    ?: 0.0,
                                    it.locationPoint!!.y, it.locationPoint!!.x),
                            houseNo = it.houseNumber,
                            lat = it.locationPoint!!.y, lon = it.locationPoint!!.x, latLonRoute1 = arrayOf(
                            NostraPoint(
                                x = it.route1?.x ?: it.locationPoint!!.x,
                                y = it.route1?.y ?: it.locationPoint!!.y
                            ),
                            NostraPoint(
                                x = it.route2?.x ?: it.locationPoint!!.x,
                                y = it.route2?.y ?: it.locationPoint!!.y
                            ),
                            NostraPoint(
                                x = it.route3?.x ?: it.locationPoint!!.x,
                                y = it.route3?.y ?: it.locationPoint!!.y
                            ),
                            NostraPoint(x = it.route4?.x ?: it.locationPoint!!.x, y = it.route4?.y ?: it.locationPoint!!.y)
                    ),
                        name_E = it.englishName, name_L = it.localName, nostraId = it.nostraId,
                        postCode = it.postcode, telephone = it.telephoneNumber
                )
            }.toList()

                // The counter is decremented before the check below, so this reply counts itself
                // as finished.
                onSearchResult()
                val sortIden = iden.sortedBy { it.distance }

                if (searchCount == 0 && isWaitingForResult) {
                    // Route modes always show the distance-sorted list with no category and report
                    // a non-map-center source, whatever isSearchFromMapCenter holds.
                    if (searchType === SearchType.ROUTE_SEARCH_START
                        || searchType === SearchType.ROUTE_SEARCH_DESTINATION
                        || searchType === SearchType.ROUTE_CURRENT) {
                        view.hideLoadingScreen()
                        view.setSearchSource(false)
                        view.showSearchResultSet(sortIden, null)
                    } else {
                        val searchList = if (isSearchFromMapCenter) iden else sortIden
                        view.hideLoadingScreen()
                        view.showSearchResultSet(searchList, mCategoryList)
                        view.setSearchSource(isSearchFromMapCenter)
                    }
                }
            }

            // An error settles its search like a reply does; "not found" appears only if no other
            // search is still outstanding.
            override fun onError(errorMessage: String, statusCode: Int) {
                onSearchResult()
                if (searchCount == 0 && isWaitingForResult) {
                    view.hideLoadingScreen()
                    view.showResultNotFound()
                }
            }
        })

        // Assigned right after the asynchronous call is issued, so it can be set before the reply
        // arrives.
        lastParam = param
    }

    /**
     * Returns the first stored home entry, or null when there is none; getWork does the same for
     * work.
     */
    override fun getHome(): TempPlace? {
        val home = localRepository.query(FAV_TYPE_HOME)
        return if (!home.isNullOrEmpty()) {
            home[0]
        } else {
            null
        }

    }

    override fun getWork(): TempPlace? {
        val work = localRepository.query(FAV_TYPE_WORK)
        return if (!work.isNullOrEmpty()) {
            work[0]
        } else {
            null
        }
    }

    override fun getPoiByName(name: String) = localRepository.getPoiByName(name)

    override fun getPoi(poiSize: Int): List<TempPlace> {
        // Keeps the first poiSize stored entries. Example: 5 stored and poiSize 3 returns indices
        // 0 to 2; a poiSize of 0 or less returns an empty list.
        return localRepository.query("poi").filterIndexed { index, _ -> index < poiSize }
    }

    override fun getRouteByName(name: String): java.util.ArrayList<RouteData> {
        return localRepository.getRouteByName(name)
    }

    /**
     * Skips the location lookup and uses the action's coordinates both as the search point and as
     * the distance origin, so non-route results are sorted by distance. It is logged as a keyword
     * search and does not check the connection first.
     */
    override fun searchByAction(action: SearchAction) {
        view.hideSoftKeyboard()
        isWaitingForResult = true
        view.showLoadingScreen()

        val param = NTLocationSearchParameter(action.keyword)
        param.country = "TH"
        param.numberOfResult = 20
        param.radius = 0
        isSearchFromMapCenter = false
        lastKnowLocation = Location("").apply {
            latitude = action.lat
        }
        lastKnowLocation?.longitude = action.lon

        param.point = NTPoint(action.lon, action.lat)
        search(param, KEYWORD)
    }

    private fun onClickSearch() {
        // Paired with onSearchResult; each search call adds exactly one.
        searchCount++
    }

    private fun onSearchResult() {
        // Never goes below zero, so an extra reply cannot make the count negative.
        if (searchCount > 0)
            searchCount--
    }

    override fun checkInternetConnection() = resource.isInternetConnect()

    override fun onSearchByVoice() {
        // Asks the recognizer for Thai speech and to end input after 500 ms of silence; the view
        // launches the intent.
        val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th_TH")
            putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now")
            putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 500)
        }
        view.showVoiceSearchDialog(voiceIntent)
    }

    override fun setCatCode(catCode: String) {
        // Every category whose code matches starts its own search, so a duplicated code runs two
        // searches, of which at most one is shown; an unknown code does nothing. The search term
        // follows the app language.
        for (search in allCat) {
            if (search.catCode == catCode) {
                if (isThai) {
                    view.setSearchMessage(search.catname_th)
                } else {
                    view.setSearchMessage(search.catname_en)
                }
                view.showLoadingScreen()
                mCategoryList = search
                // Recorded before the search starts, so the category is stored as recent even if
                // the search later fails.
                searchPref.putLastCatCode(search.catCode)
                if (isThai) {
                    onDoneAction(search.search_th, CATEGORY)
                } else {
                    onDoneAction(search.search_en, CATEGORY)
                }
            }
        }
    }

    fun notWaitingForResult() {
        isWaitingForResult = false
    }

    override fun onTyping(s: CharSequence) {
        // Autocomplete requests always carry coordinates 0.0, 0.0, so suggestions do not depend on
        // the user's position.
        val search = AutoSearch(s.toString(), 0.0, 0.0)
        val autoSearchUrl = ServiceUrl.autoSearchUrl
        if (checkInternetConnection()) {
            compositeDisposable.add(services.loadService(search.toJson(), autoSearchUrl).autoSearch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The response body is parsed as a JSON array and passed on with the text that
                    // produced it.
                    val jsonArr = JSONArray(it.string())
                    view.setAutoSearchList(jsonArr, s.toString())
                }, {
                    it.hashCode()
                }))
        } else {
            view.showSnackBar()
        }
    }

    override fun setLastCatCode() {
        // Reads indices 0 to 2, so the preference must return at least three codes. A slot whose
        // code matches no category is never set.
        val catCode = searchPref.getLast3CatCode()
        for (search in allCat) {
            if (search.catCode == catCode[0]) {
                view.setFirstCatCode(search.catCode, if (isThai) search.catname_th else search.catname_en, search.catimg)
            }
            if (search.catCode == catCode[1]) {
                view.setSecondCatCode(search.catCode, if (isThai) search.catname_th else search.catname_en, search.catimg)
            }
            if (search.catCode == catCode[2]) {
                view.setThirdCatCode(search.catCode, if (isThai) search.catname_th else search.catname_en, search.catimg)
            }
        }
    }

    /**
     * Opens the voice dialog only for VOICE_SEARCH; any other type does nothing.
     */
    override fun isVoiceSearch(voiceSearch: SearchType) {
        if (voiceSearch === SearchType.VOICE_SEARCH) {
            onSearchByVoice()
        }
    }

    override fun changeToTextChangeMode() {
        view.changeToTextChangeMode()
    }

    override fun stop() {
    }

    override fun destroy() {
    }

    override fun onDoneBySameKeyword() {
    }

    override fun unsubscribeAutoSearch() {
        // clear disposes the pending autocomplete calls but leaves the container usable for later
        // typing.
        compositeDisposable.clear()
    }

    override fun onCurrentLocationClicked() {
        location.apply {
            locationSetting.apply {
                // Only resolvable settings failures reach the view, which is given the exception
                // so it can ask the user to resolve it; other failures are silent.
                addOnFailureListener {
                    if (it is ResolvableApiException) {
                        view.alertNoLocation(it)
                    }
                }
                // Favourite modes save the current location as home or work; every other mode
                // tells the view that location is on. Each click adds a new pair of listeners to
                // the settings task.
                addOnSuccessListener {
                    when (searchType) {
                        SearchType.FAV_HOME -> view.setCurrentToFav(FAV_TYPE_HOME)
                        SearchType.FAV_WORK -> view.setCurrentToFav(FAV_TYPE_WORK)
                        else -> view.locationTurnOn()
                    }
                }
            }
        }
    }

}
