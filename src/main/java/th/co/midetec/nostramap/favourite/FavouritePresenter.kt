/*
 * Runs the favourites screen: it loads saved places of type "poi", "home" and "work" plus saved
 * routes from the local repository into the fragment, handles the edit, share and delete dialog
 * callbacks, and saves a home or work place by identifying a point through NTIdentifyService.
 * Saving from a point starts in setCurrentLocationByType (the first location fix) or in the
 * map-centre methods, goes through idenLocation to saveHomeWork, and there the place is inserted
 * locally, pushed through favUtils and shown in the view. The init RXBus subscription, start's
 * repository streams and each location request are all held in one CompositeDisposable, which only
 * destroy clears. newInstance keeps a single shared instance until destroy resets it.
 */
package th.co.midetec.nostramap.favourite

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle

import com.esri.arcgisruntime.geometry.Point

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import th.co.midetec.nostramap.base.RXBus
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.map.mapFragment.MapModel
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.view.dialog.EditFavDialog
import th.co.bridavio.ServiceRequestListener
import th.co.bridavio.common.NTPoint
import th.co.bridavio.query.poi.NTIdentifyParameter
import th.co.bridavio.query.poi.NTIdentifyResult
import th.co.bridavio.query.poi.NTIdentifyService

/**
 * The view is nullable and set to null in destroy, and every view call goes through ?., so
 * repository, bus or network callbacks that arrive after destroy change nothing on screen.
 */
class FavouritePresenter(
        private var view: FavouriteFragment?,
        private val editDialog: EditFavDialog,
        private val location: FuseLocationSource,
        private val resource: AndroidResources,
        private val mapModel: MapModel,
        private val localRepo: LocalRepository,
        private val favUtils: FavoriteUtils
) : FavouriteContract.Presenter, EditFavDialog.OnDialogEditFavListener, EditFavDialog.OnDialogHwListener {

    /**
     * Holds the most recent fix from setCurrentLocationByType and is never reset, so a location
     * stream that completes without emitting would identify the fix from an earlier request.
     */
    private var lastKnowLocation: Location? = null
    private val compositeDisposable = CompositeDisposable()

    init {
        view?.setPresenter(this)
        // Created on construction rather than in start and disposed only in destroy. Only "on
        // update" has an effect, asking the view to refresh route data. "on delete" and any other
        // string are ignored, and errors are swallowed by the empty handler.
        compositeDisposable.add(RXBus.instant
                .listen(String::class.java)
                .subscribe({
                    when(it){
                        "on update" -> view?.onUpdateRouteData()
                        "on delete" -> {
                        }
                    }
                },{},{},{}))
    }

    /**
     * The share log passes the place id as its nostraId and an empty map key; onShareHomeWork
     * follows the same path.
     */
    override fun onDialogClickSharePlace(myPlace: TempPlace) {
        shareLogging(myPlace.id, "")
        view?.showShareDialog(myPlace)
    }

    override fun onDialogClickEditPlace(myPlace: TempPlace) {
        view?.editPlaceName(myPlace)
        firebaseAnalytic(EDIT)
    }

    override fun onDialogClickDeletePlace(myPlace: TempPlace) {
        // Nothing is deleted until the user confirms the alert. Then the local row goes first,
        // then the favUtils copy, then the view entry, and the analytics event is logged last.
        view?.createDeleteMyPlaceAlertDialog {
            localRepo.deletePoi(myPlace.id)
            favUtils.deleteData(myPlace.id)
            view?.deletedPlace(myPlace.id)
            firebaseAnalytic(DELETE)
        }
    }

    override fun onDialogClickDeleteRoute(myRoute: RouteData) {
        view?.createDeleteAlertDialog {
            val id = myRoute.id
            localRepo.deleteRoute(id)
            favUtils.deleteData(id)
            view?.deletedRoute(id)
            firebaseAnalytic(DELETE)
        }
    }

    override fun onDeleteHw(hw: TempPlace) {
        // Home and work are deleted through the same confirmation and steps as an ordinary saved
        // place, keyed only by id.
        view?.createDeleteMyPlaceAlertDialog {
            localRepo.deletePoi(hw.id)
            favUtils.deleteData(hw.id)
            view?.deletedPlace(hw.id)
            firebaseAnalytic(DELETE)
        }
    }

    override fun createDialog(myPlace: TempPlace) {
        editDialog.createEditDialog(myPlace)
        // The listener is set after the dialog is built. The home/work dialog in createHWDialog
        // registers the separate hw listener instead.
        editDialog.setListener(this)
    }

    override fun createDialogRoute(myRoute: RouteData){
        editDialog.createRouteDialog(myRoute)
        editDialog.setListener(this)
    }

    override fun createHWDialog(hw: TempPlace) {
        editDialog.createHWDialog(hw)
        editDialog.setHwListener(this)
    }

    /**
     * The lists are loaded straight away, and later changes arrive through the two repository
     * streams. stop only halts location updates, so these subscriptions stay alive until destroy.
     */
    override fun start() {
        getFavList()
        location.startLocation()
        val disposable = localRepo.getDataChange()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Because of observeOn, the localRepo.query calls in this handler run on the
                    // main thread. A "poi" change replaces the whole list, while "home" and "work"
                    // show only the first row. An empty result is skipped, so a removed home or
                    // work never gets to the view through this stream. Other types and errors are
                    // ignored.
                    when(it.type){
                        "poi" -> localRepo.query("poi").takeIf { poi -> poi.isNotEmpty() }
                                ?.run {
                                    view?.updatePoiList(this)
                                }
                        "home" -> localRepo.query("home").takeIf { home -> home.isNotEmpty() }
                                ?.run {
                                    updateFavoriteList(this[0])
                                }
                        "work" -> localRepo.query("work").takeIf { work -> work.isNotEmpty() }
                                ?.run {
                                    updateFavoriteList(this[0])
                                }
                    }
                },{})

        val disposable1 = localRepo.getDataDeleted()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The stream emits the id of a deleted place, and the view removes that entry.
                    view?.deletedPlace(it)
                },{

                })
        firebaseAnalytic(VIEW)
        compositeDisposable.add(disposable)
        compositeDisposable.add(disposable1)
    }

    /**
     * Only start calls this, and only with "home" or "work" rows, so the "poi" branch is not
     * reached from this file.
     */
    private fun updateFavoriteList(myPlace: TempPlace) {
        when(myPlace.type){
            "poi" -> view?.updateList(myPlace)
            "home" -> view?.setHome(myPlace)
            "work" -> view?.setWork(myPlace)
        }
    }

    override fun stop() {
        location.stopLocation()
    }

    override fun getFavList() {
        val list = localRepo.query("poi")
        val listH = localRepo.query("home")
        val listW = localRepo.query("work")
        // This may be null (see getListRoute), and the view receives it as it is.
        val listRoute = getListRoute()
        view?.showFavList(list, listH, listW, listRoute)
    }

    override fun setSearchResult(searchResult: IdenResult, type: String) {
        // The type passed in decides whether the result is stored as a poi, home or work. After
        // saving, the map and all lists are reloaded.
        val place = searchResult.toTempPlace(type)
        localRepo.insert(place)
        favUtils.pushData(place)
        view?.updateMapGP()
        getFavList()
        firebaseAnalytic(SAVE)
    }

    override fun setCurrentLocationByType(type: String) {
        view?.showLoadingProgress()
        // Location is only started once the settings check succeeds; if it fails, the spinner is
        // hidden and nothing is saved. Each success subscribes to a new location stream, which is
        // added to the shared disposable.
        location.locationSetting.apply {
            addOnSuccessListener {
                location.startLocation()
                val disposable = location.observableLocation
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext {
                            // Location updates are stopped after the first fix, but identification
                            // waits until the stream completes. A stream error hides the spinner
                            // without identifying anything.
                            location.stopLocation()
                            location.gotLocationService()
                        }
                        .subscribe({
                            lastKnowLocation = it
                        }, {
                            view?.hideLoadingProgress()
                        }, {
                            lastKnowLocation?.let {
                                // Point takes x = longitude and y = latitude. For example, lat
                                // 13.75 and lon 100.5 become Point(100.5, 13.75).
                                idenLocation(Point(it.longitude, it.latitude), type)
                            }
                        })
                compositeDisposable.add(disposable)
            }
            addOnFailureListener {
                view?.hideLoadingProgress()
            }
        }
    }

    override fun idenHomeByMapCenter() {
        val centerPoint = mapModel.centerPoint
        // Both coordinates must be non-zero. A centre of (100.5, 0.0) is skipped silently, with no
        // spinner and no alert.
        if (centerPoint.x != 0.0 && centerPoint.y != 0.0) {
            view?.showLoadingProgress()
            idenLocation(centerPoint,"home")
        }
    }

    override fun idenWorkByMapCenter() {
        val centerPoint = mapModel.centerPoint
        if (centerPoint.x != 0.0 && centerPoint.y != 0.0) {
            view?.showLoadingProgress()
            idenLocation(centerPoint, "work")
        }
    }

    override fun destroy() {
        compositeDisposable.clear()
        // Clearing INSTANCE makes the next newInstance call build a fresh presenter with new
        // dependencies.
        INSTANCE = null
        view = null
    }

    private fun idenLocation(location: Point, type: String) {
        // Without a connection no request is sent and only the alert is shown. The type is carried
        // through unchanged to saveHomeWork.
        if(resource.isInternetConnect()){
            // The coordinates are copied as they are, so the stored lat and lon below come from
            // ntPoint.y and ntPoint.x respectively: 13.75 and 100.5 in the earlier example.
            val ntPoint = NTPoint(location.x, location.y)
            val parameter = NTIdentifyParameter(ntPoint)
            // This placeholder is replaced on every successful response before it is used.
            var idenResult: IdenResult? = IdenResult()
            NTIdentifyService.executeAsync(parameter, object : ServiceRequestListener<NTIdentifyResult> {
                override fun onResponse(result: NTIdentifyResult) {
                    result.run {
                        // A field the service leaves null is stored as an empty string.
                        idenResult = IdenResult(
                                adminLevel1_E = adminLevel1?.englishName ?: "",
                                adminLevel1_L = adminLevel1?.localName ?: "",
                                adminLevel2_E = adminLevel2?.englishName ?: "",
                                adminLevel2_L = adminLevel2?.localName ?: "",
                                adminLevel3_E = adminLevel3?.englishName ?: "",
                                adminLevel3_L = adminLevel3?.localName ?: "",
                                adminLevel4_E = adminLevel4?.englishName ?: "",
                                adminLevel4_L = adminLevel4?.localName ?: "",
                                branch_E = branch?.englishName ?: "",
                                branch_L = branch?.localName ?: "",
                                catCode = categoryCode ?: "",
                                distance = distance,
                                houseNo = houseNumber ?: "",
                                lat = ntPoint.y,
                                lon = ntPoint.x,
                                latLonRoute1 = arrayOf(),
                                name_E = "Current Location",
                                name_L = "ตำแหน่งปัจจุบัน",
                                nostraId = nostraId,
                                postCode = postcode,
                                telephone = telephoneNumber

                        )
                        // type is passed on as given; the IdenResult's English name is always
                        // "Current Location".
                        saveHomeWork(idenResult!!,type)
                    }
                }
                // This is the only place in the identify path that hides the spinner.
                override fun onError(errorMessage: String?, statusCode: Int) {
                    // A 404 shows an alert with the status code as its text; any other error
                    // shows the error message.
                    view?.hideLoadingProgress()
                    if (statusCode == 404){
                        view?.showSnackBarAlert("", "$statusCode")
                    } else {
                        view?.showSnackBarAlert("", errorMessage ?: "$statusCode")
                    }
                }
            })
        }else{
            view?.showSnackBarAlert("","No Internet Connection")
        }
    }

    private fun saveHomeWork(idenResult: IdenResult, type: String) {
        // Any type is inserted and pushed, but only "home" and "work" update a view slot. Because
        // the insert goes through localRepo, start's change stream may also report it.
        val place = idenResult.toTempPlace(type)
        localRepo.insert(place)
        favUtils.pushData(place)
        if (type == "home"){
            view?.setHome(place)
        }else if (type == "work"){
            view?.setWork(place)
        }

        firebaseAnalytic(SAVE)
        view?.updateMapGP()
    }

    override fun onShareHomeWork(myPlace: TempPlace) {
        shareLogging(myPlace.id, "")
        view?.showShareDialog(myPlace)
    }

    /**
     * Each favourite action sends the action name in the bundle and a Logs record with function
     * "Favorite" and the literal string "NULL" as its value.
     */
    private fun firebaseAnalytic(action: String){
        val bundle = Bundle()
        bundle.putString("action", action)
        val logs = getLogs(action)
        view?.logging(FAVORITE, bundle, logs)
    }

    /**
     * Unlike the favourite events, here the logged value is the given id and the function is
     * "Share".
     */
    private fun shareLogging(nostraId: String, mapkay: String) {
        val bundle = Bundle()
        bundle.putString("nostraId", nostraId)
        bundle.putString("mapkay", mapkay)
        val logs = Logs()
        logs.func = SHARE
        logs.act = NULL
        logs.value = nostraId
        view?.logging(SHARE, bundle, logs)
    }

    private fun getLogs(action: String): Logs{
        return Logs().apply {
            act = action
            func = FAVORITE
            value = NULL
        }
    }

    override fun getAllRoute(onSuccess: (list: ArrayList<RouteData>) -> Unit) {
        // The repository's list is copied into a fresh ArrayList before it is handed to the
        // caller.
        localRepo.getAllRoute { list ->
            val routeList = arrayListOf<RouteData>()
            routeList.addAll(list)
            onSuccess(routeList)
        }
    }

    // Stays null unless getAllRoute calls back before returning
    override fun getListRoute(): ArrayList<RouteData>? {
        var listRoute: ArrayList<RouteData>? = null
        getAllRoute {
            listRoute = it
        }
        return listRoute
    }


    /**
     * These strings are the analytics action and function names. NULL is a literal text value, not
     * a null reference.
     */
    companion object {
        private const val DELETE = "delete"
        private const val EDIT = "edit"
        private const val FAVORITE = "Favorite"
        private const val VIEW = "view"
        private const val SAVE = "save"
        private const val SHARE = "Share"
        private const val NULL = "NULL"
        @SuppressLint("StaticFieldLeak")
        var INSTANCE: FavouritePresenter? = null
        /**
         * Once an instance exists, later calls return it unchanged and ignore the arguments
         * passed, including a new view, until destroy clears INSTANCE.
         */
        fun newInstance(
                view: FavouriteFragment,
                editDialog: EditFavDialog,
                location: FuseLocationSource,
                resource: AndroidResources,
                mapModel: MapModel,
                localRepo: LocalRepository,
                favUtils: FavoriteUtils
        ): FavouritePresenter? {
            if (INSTANCE == null){
                INSTANCE = FavouritePresenter(view, editDialog, location, resource, mapModel, localRepo, favUtils)
            }
            return INSTANCE
        }
    }
}
