/*
 * Loads a paged feed of places for one layer and hands the pages to the view, either replacing the
 * list or appending to it. The query's reference point comes from a point passed in by
 * setPointFromLink, the map's current location, or the first fix from the location stream, in that
 * order. currentPage, maxPage and loading are shared by loadFeed, loadMore, sort, onRefresh and
 * onTextChange, and each reset path sets the page back to 1 before loading. Saving or removing a
 * favourite after login needs saveTempFeed to run first, because loginSucceed works only on the
 * stashed feed and its list position.
 */
package th.co.midetec.nostramap.specialContent.feed

import android.location.Location
import android.os.Bundle
import android.util.Log

import com.esri.arcgisruntime.geometry.Point

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import th.co.midetec.nostramap.favourite.FavUtilsSource
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.map.mapFragment.MapModel
import th.co.midetec.nostramap.map.mapFragment.MapModelSource
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.LocationSource
import th.co.midetec.nostramap.model.repository.ServiceSource
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.local.LocalRepositorySource
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.bridavio.ServiceRequestListener
import th.co.bridavio.common.NTPoint
import th.co.bridavio.query.poi.NTIdentifyParameter
import th.co.bridavio.query.poi.NTIdentifyResult
import th.co.bridavio.query.poi.NTIdentifyService

/**
 * The constructor takes the abstract sources, and init registers the presenter with the view as
 * soon as it is built.
 */
class SpecialContentFeedPresenter(private val view: SpecialContentFeedContract.View, private val service: ServiceSource,
                                  private val location: LocationSource, private val layerInfo: LayerInfo,
                                  private val mapModel: MapModelSource, private val favUtils: FavUtilsSource,
                                  private val localRepo: LocalRepositorySource, private val resource: AndroidResources) :
    SpecialContentFeedContract.Presenter {

    /**
     * Set to true after the first response or error, after which start does nothing.
     */
    private var isLoaded = false
    /**
     * Guards loadMore against overlapping requests; only the response and error callbacks of
     * loadFeed set it back to false.
     */
    private var loading = false
    private var tempFeed: FeedPoi? = null
    private var userLocation: Location? = null
    /**
     * When false, every returned poi gets distance "0", because the query point is not the user's
     * own position.
     */
    private var gotLocation = false
    /**
     * The page requested next; it rises in the completion callback and is capped at maxPage + 1.
     * For example, with maxPage 3 it becomes 4 after page 3 completes, so loadMore sends no
     * further request.
     */
    private var currentPage = 1
    private var maxPage = 1
    private val compositeDisposable = CompositeDisposable()
    private val locationCompositeDisposable = CompositeDisposable()
    private var keyWordParam = ""
    private var layerName = ""
    /**
     * A y of 0.0 means there is no link point; loadFeed resets it to the origin, so a link point
     * is used for one load only.
     */
    private var pointFormLink = Point(0.0, 0.0)
    /**
     * The list position of tempFeed, where -1 means nothing is stashed.
     */
    private var tempFeedPost: Int = -1

    // para for logging
    companion object {
        private const val SAVE = "save"
        private const val NULL = "NULL"
        private const val FAVORITE = "Favorite"
        /**
         * Holds the presenter most recently created by newInstance; destroy clears it only if it
         * still refers to the presenter being destroyed.
         */
        var INSTANCE: SpecialContentFeedPresenter? = null
        fun newInstance(view: SpecialContentFeedContract.View, service: Services,
                        location: FuseLocationSource, layerInfo: LayerInfo, mapModel: MapModel,
                        favUils: FavoriteUtils, localRepo: LocalRepository, resource: AndroidResources): SpecialContentFeedPresenter? {
            INSTANCE = SpecialContentFeedPresenter(view, service, location, layerInfo, mapModel, favUils, localRepo, resource)
            return INSTANCE
        }
    }

    init {
        view.setPresenter(this)
    }

    override fun start() {
        // Only the first call does anything; later calls after a load or a failed load are no-ops.
        if (!isLoaded) {
            location.startLocation()
            view.showRefreshing()
            // A link point takes priority, and its distances are zeroed because gotLocation is
            // false.
            if (pointFormLink.y != 0.0) {
                // have point location
                gotLocation = false
                loadFeed("distance")
            } else {
                // don't have point location
                    if (!location.isLocationAvailable()) {
                        gotLocation = false
                        loadFeed("distance")
                    } else {
                        gotLocation = true
                        // The map's current point is reused to avoid waiting for a fix, with y
                        // copied as latitude and x as longitude.
                        val currentLocation = mapModel.currentLocation
                        if (currentLocation != null) {
                            userLocation = Location("")
                            userLocation?.latitude = currentLocation.y
                            userLocation?.longitude = currentLocation.x
                            loadFeed("distance")
                            return
                        } else {

                            // Waits for the location stream instead; each emission stops location
                            // updates and loads with the new fix, and errors are only logged.
                            compositeDisposable.add(location.getObservableLocation()
                                .subscribeOn(Schedulers.io())
                                .doOnNext {
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    {
                                        location.stopLocation()
                                        userLocation = it
                                        loadFeed("distance")
                                    },
                                    { e -> Log.d("location", e.message.toString(), e) }
                                    , {
                                    }))
                        }
                    }
            }
            // Reached on every path except the map-location branch, which returns before this
            // line.
            view.feedLogging(layerInfo)
        }

    }

    /**
     * The request is built only after preLoad reports success; when the result is false, nothing
     * is sent and the view is not updated.
     */
    override fun loadFeed(sort: String) {
        service.preLoad(object : ServiceListener {
            override fun onSSLDone(result: Boolean) {
                if (result) {
                    val param = JSONObject()
                    // The link point wins; otherwise the user location is used, with "0.0" when
                    // none is known.
                    if (pointFormLink.y != 0.0) {
                        param.put("lat", pointFormLink.y.toString())
                        param.put("lon", pointFormLink.x.toString())
                    } else {
                        param.put("lat", userLocation?.latitude?.toString() ?: "0.0")
                        param.put("lon", userLocation?.longitude?.toString() ?: "0.0")
                    }
                    param.put("tblname", layerInfo.lyrTblName)
                    param.put("page", currentPage)
                    param.put("keyword", keyWordParam)
                    param.put("tag", "")
                    param.put("sort", sort)
                    param.put("order", "asc")
                    param.put("lang", Locale.getDefault().language)
                    // Each response is delayed by one second, requested on the single scheduler
                    // and delivered on the main thread.
                    compositeDisposable.add(
                        service.loadService(param.toString(), ServiceUrl.getMapServiceUrl())
                            .feedPoi()
                            .delay(1000, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.single())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                { response ->
                                    isLoaded = true
                                    loading = false
                                    maxPage = response.totalPages
                                    for (mData in response.pois) {
                                        if (!gotLocation) {
                                            mData.distance = "0"
                                        }
                                    }
                                    // Pages after the first are appended to the list, while page 1
                                    // replaces it and tells the view whether distances are real.
                                    if (currentPage > 1) {
                                        view.addMoreFeed(response)
                                        view.hideLoadMore()
                                    } else {
                                        view.showFeed(response, gotLocation)
                                    }
                                    view.cancelRefresh()
                                },
                                { e ->
                                    Log.i("feed", e.message.toString())
                                    // Failures also mark the feed as loaded, so start will not
                                    // retry, and they clear both progress indicators.
                                    isLoaded = true
                                    loading = false
                                    view.cancelRefresh()
                                    view.hideLoadMore()
                                },
                                {
                                    // Runs only on completion, after a successful response, which
                                    // advances the page for the next loadMore.
                                    if (currentPage <= maxPage) currentPage++
                                }
                            ))
                }
            }
        })
        // Cleared right after the request is handed to preLoad, so later loads fall back to the
        // user location.
        pointFormLink = Point(0.0, 0.0)
    }

    override fun onFeedClickShare(mFeed: FeedPoi) {
        view.showDialogShare(mFeed, layerInfo)
    }

    override fun onFeedItemClick(mFeed: FeedPoi) {
        // The layer's mapKey is attached so the map screen can tell which layer the item belongs
        // to.
        mFeed.mapKey = layerInfo.mapKey
        view.viewFeedItemOnMap(mFeed)
    }

    /**
     * Drops pending requests and restarts from page 1 with the new sort, keeping the current
     * keyword.
     */
    override fun sort(sortParam: String) {
        clearCompositeDisposable()
        currentPage = 1
        maxPage = 1
        view.showRefreshing()
        loadFeed(sortParam)
    }

    override fun loadMore(sortBy: String) {
        // loading is set even when no page remains to load.
        if (!loading) {
            loading = true
            if (currentPage <= maxPage) {
                view.showLoadMoreProgress()
                loadFeed(sortBy)
            }
        }
    }

    /**
     * Like sort, but it does not call showRefreshing or hide the refresh indicator first.
     */
    override fun onRefresh(sortBy: String) {
        compositeDisposable.clear()
        currentPage = 1
        maxPage = 1
        loadFeed(sortBy)
    }

    /**
     * Disposes the feed subscriptions, including a pending location wait, and hides the refresh
     * indicator.
     */
    private fun clearCompositeDisposable() {
        compositeDisposable.clear()
        view.cancelRefresh()
    }

    /**
     * The keyword is kept for later pages and sorts, and a new search always sorts by distance.
     */
    override fun onTextChange(searchMessage: String) {
        clearCompositeDisposable()
        keyWordParam = searchMessage
        currentPage = 1
        maxPage = 1
        view.showRefreshing()
        loadFeed("distance")
    }

    override fun onViewOnMapClick() {
        view.sendLayerInfo(layerInfo)
    }

    override fun destroy() {
        compositeDisposable.clear()
        if (INSTANCE === this) INSTANCE = null
    }

    override fun stop() {
        location.stopLocation()
    }

    /**
     * Stashes the feed and its position until loginSucceed acts on them.
     */
    override fun saveTempFeed(tempFeed: FeedPoi, position: Int) {
        this.tempFeed = tempFeed
        this.tempFeedPost = position
    }

    override fun clearTempFeed() {
        tempFeed = null
        tempFeedPost = -1
    }

    /**
     * Acts only when a feed and position are stashed. Saving needs fewer than 50 stored pois, so
     * with 50 already stored the view shows alertMaxDB; removal skips this check.
     */
    override fun loginSucceed(isSave: Boolean) {
        tempFeed?.let {
            if (tempFeedPost != -1) {
                if (!isSave || localRepo.checkMaxPoi() < 50) {

                    // NTPoint takes longitude first, as x, then latitude, as y.
                    val ntPoint = NTPoint(tempFeed!!.longitude, tempFeed!!.latitude)
                    val params = NTIdentifyParameter(ntPoint)

                    NTIdentifyService.executeAsync(params, object : ServiceRequestListener<NTIdentifyResult> {
                        override fun onResponse(response: NTIdentifyResult) {
                            when {
                                isSave -> {
                                    // Converts the identify result into a TempPlace, records its
                                    // id on the feed as placeID, then stores it.
                                    tempFeed?.let { feed ->
                                        feed.toTempPlace(response, Locale.getDefault().language)?.let {
                                            tempFeed?.let { feed -> feed.placeID = it.id }
                                            pushFeed(it)
                                        }
                                    }
                                }
                                else -> {
                                    // The converted place only gates the removal, which uses the
                                    // placeID stored when the feed was saved.
                                    tempFeed?.let { feed ->
                                        feed.toTempPlaceFeed(response, Locale.getDefault().language)?.let {
                                            deleteFeed(tempFeed?.placeID ?: "")
                                        }
                                    }
                                }
                            }
                        }

                        // On identify failure the stash is dropped, so a retry needs saveTempFeed
                        // again.
                        override fun onError(message: String, errorCode: Int) {
                            clearTempFeed()
                        }
                    })
                } else {
                    view.alertMaxDB()
                }
            }
        }
    }

    /**
     * Sends the place to favUtils and the local repository, then reports the position;
     * clearTempFeed must come last because it resets tempFeedPost to -1.
     */
    private fun pushFeed(toTempPlace: TempPlace) {
        favUtils.pushData(toTempPlace)
        localRepo.insert(toTempPlace)
        view.saveSucceed(tempFeedPost)
        clearTempFeed()
    }

    /**
     * Uses the current tempFeedPost, which is -1 once clearTempFeed has run.
     */
    override fun updateIconSeveFeed(isSave: Boolean) {
        when {
            isSave -> view.updateIconSeveSucceed(tempFeedPost)
            else -> view.deleteSaveSucceed(tempFeedPost)
        }
    }

    /**
     * Removes the place from favUtils and the local repository without notifying the view.
     */
    private fun deleteFeed(placeID: String) {
        favUtils.deleteData(placeID)
        localRepo.deletePoi(placeID)
        clearTempFeed()
    }

    /**
     * A null point leaves any earlier link point in place.
     */
    override fun setPointFromLink(point: Point?) {
        point?.let { pointFormLink = it }
    }

    // logging
    override fun favoriteLogging() {
        // The same save action goes into both the Bundle and the Logs record passed to the view.
        val bundle = Bundle()
        bundle.putString("action", SAVE)
        val log = Logs()
        log.func = FAVORITE
        log.act = SAVE
        log.value = NULL
        view.logging(FAVORITE, bundle, log)
    }

    /**
     * Identifies the feed's coordinates and passes an IdenResult to onSuccess, whose names come
     * from the feed and whose latitude and longitude come from ntPoint.y and ntPoint.x.
     */
    override fun idenLocation(mFeed: FeedPoi,type:String, onSuccess: (IdenResult) -> Unit ) {
        if(resource.isInternetConnect()){
            val ntPoint = NTPoint(mFeed.longitude, mFeed.latitude)
            val params = NTIdentifyParameter(ntPoint)
            var idenResult = IdenResult()

            view.showLoadingDialog()
            NTIdentifyService.executeAsync(params, object : ServiceRequestListener<NTIdentifyResult> {
                // On error the dialog is hidden and onSuccess is never called.
                override fun onError(message: String, errorCode: Int) {
                    view.hideLoadingDialog()
                }
                // Missing admin level names, branch names and house numbers become empty strings.
                // The category code must be non-null; a null one throws before the dialog is
                // hidden, and onSuccess is not called.
                override fun onResponse(response: NTIdentifyResult) {

                    // IdenResult
                    idenResult = IdenResult(response.adminLevel1.englishName ?: "",response.adminLevel1.localName ?: "",
                        response.adminLevel2.englishName ?: "",response.adminLevel2.localName ?: "",
                        response.adminLevel3.englishName ?: "",response.adminLevel3.localName ?: "",response.adminLevel4.englishName ?: "",
                        response.adminLevel4.localName ?: "",response.branch.englishName ?: "",response.branch.localName ?: "",
                        response.categoryCode!!,response.distance,response.houseNumber ?: "",
                        ntPoint.y,ntPoint.x,arrayOf(),mFeed.nameEn,mFeed.nameTh,
                        response.nostraId,response.postcode,response.telephoneNumber
                    )


                    view.hideLoadingDialog()
                    onSuccess(idenResult)
                }
            })
        }else{
            // Without a connection no request is made and onSuccess is not called.
            view.hideLoadingDialog()
        }
    }
}
