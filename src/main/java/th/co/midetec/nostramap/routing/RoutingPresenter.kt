/*
 * Presenter for the routing screen: it asks the map service for car or public-transport routes,
 * hands up to two of them to the view, and saves or updates them as favourite routes. Route
 * requests run on an IO scheduler and report on the main thread. The last response is kept in
 * currentRoute or currentTranSport, which saveFavoriteRoute serializes and getCurrentStop reads.
 * start, end, currentRouteId and isUpdateRouteFav are shared across calls. Calling
 * setCurrentRouteFav and setUpdateRoute(true) before checkRoute or checkTranRoute makes the new
 * result overwrite that stored favourite. Every subscription goes into compositeDisposable, which
 * destroy clears.
 */
package th.co.midetec.nostramap.routing

import android.location.Location
import android.os.Bundle
import android.util.Log

import com.esri.arcgisruntime.geometry.Multipoint
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.RealmList

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID

import org.json.JSONObject

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.favourite.FavoriteUtils
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.map.mapFragment.MapModel
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.LocationRouteData
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RouteData
import th.co.midetec.nostramap.model.RouteStop
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.RoutesResponse
import th.co.midetec.nostramap.model.ShareLink
import th.co.midetec.nostramap.model.TranspotResponse
import th.co.midetec.nostramap.model.repository.FuseLocationSource
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.SearchPlaceIdRequest
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.bridavio.ServiceRequestListener
import th.co.bridavio.common.NTPoint
import th.co.bridavio.query.poi.NTIdentifyParameter
import th.co.bridavio.query.poi.NTIdentifyResult
import th.co.bridavio.query.poi.NTIdentifyService

/**
 * Holds no view state of its own beyond the fields below; nearly every UI effect is a call on
 * view, and preferences, storage and network go through the injected collaborators.
 */
class RoutingPresenter(internal val view: RoutingContract.View,
                       private val routePref: RoutePreference,
                       private val services: Services,
                       private val localRepo: LocalRepository,
                       internal val location: FuseLocationSource,
                       private val resource: AndroidResources,
                       private val mapModel: MapModel,
                       private val favUtils:FavoriteUtils
) : RoutingContract.Presenter {

    /**
     * Read by getRouteDataFromLatLon for a stop named "current"; while it is null that stop gets
     * an empty name and coordinates 0.0, 0.0.
     */
    internal var current: RouteStop? = null
    /**
     * start and end are set from the first and last stop of each route request; onMapSingleTap
     * changes the bottom sheet only when both are non-null.
     */
    internal var start: RouteStop? = null
    private var end: RouteStop? = null
    /**
     * Passed with every upDateLocationRoute call so the view knows which stop slot the identified
     * place fills.
     */
    internal var routeIndexSelected = 0
    var lastKnowLocation: Location? = null
    /**
     * Used as the preference key for the travel mode, in init and in saveTravelType.
     */
    private val PRIVATE_ROUTE = "private"
    private val PUBLIC_ROUTE = "public"
    private val ROUTE_TOLWAY = "routetolway"
    private val IS_TOLWAY_CHECKED = "istolwyachecked"
    /**
     * Toggled by onMapSingleTap and set to false whenever a route is drawn, so the first tap after
     * a route hides the bottom sheet.
     */
    private var isExpand = true
    /**
     * Starts as TRUE but init overwrites it at once with the stored toll preference.
     */
    private var tolway = TRUE
    internal val compositeDisposable = CompositeDisposable()
    /**
     * Last successful car-style route response; it stays an empty RoutesResponse until checkRoute
     * completes.
     */
    private var currentRoute = RoutesResponse()
    private var currentTranSport = TranspotResponse()
    private var currentRouteFromFav: RouteData? = null
    /**
     * Id of the favourite the shown route belongs to; an empty string means none. It is reset by
     * each new route request and set by saveFavoriteRoute or setCurrentRouteFav.
     */
    private var currentRouteId = ""
    /**
     * Cleared by updateRoute only once a favourite with a non-empty id has been written.
     */
    private var isUpdateRouteFav = false
    /**
     * Stops built from a shared link are appended here by getRouteDataFromLatLon; getDataFromLink
     * uses a separate local list of the same name.
     */
    internal var routeDataList = ArrayList<LocationRouteData>()

    /**
     * Registers with the view, then restores the saved travel mode, toll check and toll option
     * from preferences so the view can preselect them.
     */
    init {
        view.setPresenter(this)
        val mode =routePref.getRoutePref(PRIVATE_ROUTE)
        val isTW =routePref.getRouteBoolean(IS_TOLWAY_CHECKED)
        tolway =routePref.getRoutePref(ROUTE_TOLWAY)
        view.setDefaultSym(mode,isTW)
    }

    /**
     * Preloads the services and begins location updates; stop ends those updates.
     */
    override fun start() {
        services.preLoad(null)
        location.startLocation()
    }

    override fun setUpdateRoute(isUpdate: Boolean) {
        this.isUpdateRouteFav = isUpdate
    }

    override fun setCurrentRouteFav(routeData: RouteData) {
        currentRouteFromFav = routeData
        currentRouteId = routeData.id
    }

    override fun setRouteIndexSelect(index: Int) {
        this.routeIndexSelected = index
    }

    override fun getCurrentRouteIndex(): Int {
        return routeIndexSelected
    }

    /**
     * Once the settings check passes, the next fix becomes the current location (CurrentRouteModeListener).
     * Routes from a shared link go on to onSuccess whether the check passes or fails.
     */
    private fun getCurrentRouteMode(onSuccess: () -> Unit) {
        // Location updates start before the settings check so that a fix can arrive once the check
        // passes.
        location.startLocation()
        val tasks = location.getLocationSetting()
        // The success and failure listeners both hang on the same settings task, so exactly the
        // one matching the outcome runs.
        tasks.addOnSuccessListener(CurrentRouteModeListener<Unit>(this, onSuccess))
        tasks.addOnFailureListener(RouteModeFailureListener(onSuccess))
    }

    override fun setLocationFromMarkOnMap(idenResult: IdenResult) {
        view.upDateLocationRoute(idenResult, routeIndexSelected)
    }

    override fun findCurrentLocation() {
        // FindCurrentLocationAction is the callback the settings check runs, as described above
        // getCurrentRouteMode.
        getCurrentRouteMode(FindCurrentLocationAction)
    }

    override fun findCurrentLocationForSaveFavoriteRoute(location: th.co.midetec.nostramap.model.Location,onSuccess: (IdenResult) -> Unit) {
        // Point takes x then y, so longitude goes first. Because no type is given, a 404 hides no
        // progress indicator, and offline nothing is called.
        idenLocation(Point(location.lon, location.lat)) { ir ->
            onSuccess(ir)
        }
    }

    override fun saveFavoriteRoute(location:List<LocationRouteData>,routeType:String,travelMode:Int,isToll:Boolean) {
        // The timestamp puts the month first, with the device's default locale.
        val sdf = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault())
        val currentTime = Calendar.getInstance()
        val timeStamp = sdf.format(currentTime.time)
        val randomUUID = UUID.randomUUID().toString()
        // The new id becomes the current favourite, so deleteCurrentFav right after saving removes
        // this same record.
        currentRouteId = randomUUID
        val locations = RealmList<RouteStop>()
        location.forEach {
            // A stop without a location is stored at 0.0, 0.0.
            locations.add(RouteStop(it.title,it.location?.lat ?:0.0,it.location?.lon ?:0.0))
        }

        // get route json data
        val jsonData = if (travelMode != 1){
             Gson().toJson(currentRoute)
        } else {
             Gson().toJson(currentTranSport)
        }

        //save route to local database
        val routeData = RouteData(randomUUID,locations, routeType,travelMode,0,timeStamp,isToll,jsonData)
        // The record goes to favUtils first and then into the local database; the snackbar shows
        // after both calls return.
        favUtils.pushRouteData(routeData)
        localRepo.insertRoute(routeData)
        view.showFavRouteSnackBar()
    }

    /**
     * Reverse-geocodes a point. When there is no connection nothing happens and onSuccess is never
     * called. On error, only a 404 hides the start or destination progress, chosen by type; other
     * errors are ignored.
     */
    private fun idenLocation(point: Point, type: String = "", onSuccess: (IdenResult) -> Unit) {
        if (resource.isInternetConnect()) {
            val nastPoint = NTPoint(point.x, point.y)
            NTIdentifyService.executeAsync(
                    NTIdentifyParameter(nastPoint),
                    object : ServiceRequestListener<NTIdentifyResult> {
                        override fun onResponse(result: NTIdentifyResult) {
                            // lat and lon come from the queried point, not from the result, and
                            // latLonRoute1 is left empty, so setPoi and idenDestinationByMapCenter
                            // fall back to these coordinates.
                            val ir = IdenResult(
                                    adminLevel1_E = result.adminLevel1?.englishName ?: "",
                                    adminLevel1_L = result.adminLevel1?.localName ?: "",
                                    adminLevel2_E = result.adminLevel2?.englishName ?: "",
                                    adminLevel2_L = result.adminLevel2?.localName ?: "",
                                    adminLevel3_E = result.adminLevel3?.englishName ?: "",
                                    adminLevel3_L = result.adminLevel3?.localName ?: "",
                                    adminLevel4_E = result.adminLevel4?.englishName ?: "",
                                    adminLevel4_L = result.adminLevel4?.localName ?: "",
                                    branch_E = result.branch?.englishName ?: "",
                                    branch_L = result.branch?.localName ?: "",
                                    catCode = result.categoryCode ?: "",
                                    distance = result.distance,
                                    houseNo = result.houseNumber ?: "",
                                    lat = nastPoint.y,
                                    lon = nastPoint.x,
                                    latLonRoute1 = emptyArray(),
                                    name_E = result.englishName,
                                    name_L = result.localName,
                                    nostraId = result.nostraId,
                                    postCode = result.postcode,
                                    telephone = result.telephoneNumber
                            )
                            onSuccess(ir)
                        }

                        override fun onError(errorMessage: String, statusCode: Int) {
                            if (statusCode == 404) {
                                if (type == "start") {
                                    view.hideStartProgress()
                                } else if (type == "dest") {
                                    view.hideDestProgress()
                                }
                            }
                        }
                    }
            )
        }
    }

    override fun stop() {
        location.stopLocation()
    }

    /**
     * Uses the first latLonRoute1 point when there is one, else the result's lon/lat. It makes
     * that the start stop, clears the view tag and updates the selected slot.
     */
    fun setPoi(idenResult: IdenResult) {
        val y: Double
        val x: Double
        // Example: latLonRoute1 = [(100.5, 13.7)] gives x 100.5 and y 13.7, whatever lat and lon
        // hold.
        if (idenResult.latLonRoute1.isNotEmpty()) {
            x = idenResult.latLonRoute1[0].x
            y = idenResult.latLonRoute1[0].y
        } else {
            x = idenResult.lon
            y = idenResult.lat
        }
        view.hideStartProgress()
        start = RouteStop(idenResult.name_L, y, x)
        view.setTag("")
        view.upDateLocationRoute(idenResult, routeIndexSelected)
    }

    /**
     * Sets the start the same way as setPoi but tags it "current". It overwrites both names on the
     * passed result with the view's label for the current location, which changes the caller's
     * object.
     */
    fun setCurrentLocation(idenResult: IdenResult) {
        val y: Double
        val x: Double
        if (idenResult.latLonRoute1.isNotEmpty()) {
            x = idenResult.latLonRoute1[0].x
            y = idenResult.latLonRoute1[0].y
        } else {
            x = idenResult.lon
            y = idenResult.lat
        }
        start = RouteStop(idenResult.name_L, y, x)
        view.setTag("current")
        idenResult.name_E = view.getCurrentLocationName()
        idenResult.name_L = view.getCurrentLocationName()
        view.upDateLocationRoute(idenResult, routeIndexSelected)
    }

     override fun deleteCurrentFav() {
        // With no current favourite this is a no-op.
        if (currentRouteId.isNotEmpty()){
            localRepo.deleteRoute(currentRouteId)
        }
    }
    /**
     * Sends a car-style route request for the given stops. The first and last stop become start
     * and end, and the view is cleared, shows loading and blocks the top view until the request
     * ends.
     */
    override fun checkRoute(location: ArrayList<RouteStop>,
                            navType: String,
                            isTolway: Boolean,
                            onSuccessListener: (RoutesResponse) -> Unit,
                            onFailureListener: (Throwable) -> Unit) {
        // The toll choice travels as the string "TRUE" or "FALSE".
        val strOptimize = if (isTolway) TRUE else FALSE
        // A route is asked for once every stop is chosen, however they were chosen.
        start = location.firstOrNull()
        end = location.lastOrNull()
        view.clearRoute()
        view.showLoadingDialog()
        // The favourite marker is reset unless this request is updating a stored favourite.
        if (!isUpdateRouteFav){
            view.setDefaultFav()
        }

        // The new route is no longer tied to any favourite until it is saved or matched again.
        currentRouteId = ""
        val route = Route(location, navType, Locale.getDefault().language, strOptimize)
        // onNext only captures the response; the drawing happens in onComplete. If no item
        // arrives, the empty default reaches setRoute, which draws nothing.
        var resRoutes = RoutesResponse()
        // Both terminal paths below call enableClickTopView, so the top view is unblocked after
        // success or failure.
        view.blockClickTopView()
        val subscribe = services.loadService(route.toJson(), ServiceUrl.mapServiceUrlV5)
                .route()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    resRoutes = res
                }, { err ->
                    onFailureListener(err)
                    // On failure the caller is told first, then loading, route and bottom sheet
                    // are cleared.
                    view.hideLoadingDialog()
                    view.clearRoute()
                    hideBottomSheet()
                    view.enableClickTopView()
                    Log.e("route", err.message.toString(), err)
                }, {
                    // The stored response is set before drawing, so a favourite saved from here
                    // serializes this route.
                    currentRoute = resRoutes
                    isExpand = false
                    setRoute(resRoutes, route)
                    view.hideLoadingDialog()
                    onSuccessListener(resRoutes)
                    view.enableClickTopView()
                    //add last route to realm
                    if (currentRouteFromFav != null && isUpdateRouteFav){
                        val json = Gson().toJson(resRoutes)
                        currentRouteFromFav!!.result = json
                        updateRoute(currentRouteFromFav!!)
                    }
                })

        //logging
        routeLogging(ROUTE,navType,getLocationToString(location))
        compositeDisposable.add(subscribe)
    }

    override fun getCurrentFavId(): String  = currentRouteId
    /**
     * Answers true while at most 49 routes are stored, so the list can reach 50. Example: 49
     * stored gives true, 50 stored gives false.
     */
    override fun validateAddRoute(onValidate: (Boolean) -> Unit) {
        localRepo.getAllRoute {
            onValidate(it.size <= 49)
        }
    }

    /**
     * Asks the cloud service to delete a record and saves the returned sync id. Both subscribe and
     * observe run on IO, so saveSyncId is called off the main thread, and errors are ignored.
     */
    override fun deleteRouteData(placeId:String?,regId:String?,deviceId:String?) {
        val deleteObj = JSONObject()
        deleteObj.put("dataid", placeId)
        deleteObj.put("regid",regId)
        deleteObj.put("deviceid",deviceId)

        val subscribe = services.loadService(deleteObj.toString(), ServiceUrl.baseCloudUrl)
                .deleteData()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ val strBody = it.string()
                    val result = JSONObject(strBody)
                    // optLong gives 0 when the reply has no syncid.
                    val syncId = result.optLong("syncid")
                    view.saveSyncId(syncId)
                },{},{})
        compositeDisposable.add(subscribe)
    }

    /**
     * Joins all coordinates as lat,lon pairs with commas. Example: two stops (13.7, 100.5) and
     * (13.8, 100.6) give "13.7,100.5,13.8,100.6"; an empty list gives "".
     */
    private fun getLocationToString(location: ArrayList<RouteStop>):String{
        var locationStr = ""
        location.forEachIndexed { index, routeStop ->
            if (index != location.size-1){
                locationStr += routeStop.lat.toString()+","+
                        routeStop.lon.toString()+","
            } else {
                locationStr += routeStop.lat.toString()+","+
                        routeStop.lon.toString()
            }
        }
        return locationStr
    }

    /**
     * The bundle stores action under "location" and value under "mode", while Logs receives func,
     * act and value unchanged.
     */
    private fun routeLogging(locFuction:String,action:String,value:String){
        //set bundle for logging
        val bundle = Bundle()
        bundle.putString("location",action)
        bundle.putString("mode",value)

        //set log data for custom analytics
        val logs =  Logs()
        logs.func = locFuction
        logs.act = action
        logs.value = value

        //commit log
        view.logging(locFuction,bundle,logs)
    }

    /**
     * Unlike routeLogging, the bundle carries only the action.
     */
    override fun favLogging(locFuction: String, action: String, value: String) {
        //set bundle for logging
        val bundle = Bundle()
        bundle.putString("action",action)

        //set log data for custom analytics
        val logs =  Logs()
        logs.func = locFuction
        logs.act = action
        logs.value = value

        //commit log
        view.logging(locFuction,bundle,logs)
    }


    /**
     * Reads the local store directly and calls back on the same thread; a missing id yields
     * whatever getRoute returns for it.
     */
    override fun getRouteById(id:String,onSuccess:(RouteData?) -> Unit) {
        onSuccess(localRepo.getRoute(id))
    }

    private fun updateRoute(routeData: RouteData) {
        // With an empty id nothing is written and isUpdateRouteFav stays set.
        if (routeData.id.isNotEmpty()){
            localRepo.updateRoute(routeData)
            isUpdateRouteFav = false
        }
    }

    /**
     * Redraws a stored favourite's response without a network call. currentRoute is not reassigned
     * here, so getCurrentStop and saveFavoriteRoute still see the last fetched route.
     */
    override fun drawPrivateOrTruckFromFav(location: ArrayList<RouteStop>,
                                           navType: String,
                                           isTolway: Boolean,
                                           res:RoutesResponse) {
        val strOptimize = if (isTolway) TRUE else FALSE
        val route = Route(location, navType, Locale.getDefault().language, strOptimize)
        isExpand = false
        setRoute(res, route)
    }

    /**
     * Same as drawPrivateOrTruckFromFav for public transport; currentTranSport is not reassigned.
     */
    override fun drawTransportFromFav(location: ArrayList<RouteStop>, navType: String,res: TranspotResponse) {
        val route = TranRoute(location, navType, Locale.getDefault().language)
        isExpand = false
        setTransRoute(res, route)
    }


    /**
     * Passes at most the first two routes to the view, with the second null when only one exists.
     * Example: three routes pass routes 0 and 1. A null or empty list draws nothing.
     */
    private fun setRoute(routes: RoutesResponse?, route: Route) {
        if (routes?.routes?.isNotEmpty() == true) {
            if (routes.routes?.size ?: 0 > 1) {
                val firstRouteObj = routes.routes!![0]
                val secondRouteObj = routes.routes!![1]
                view.passRouteResult(firstRouteObj, secondRouteObj, route)
            } else {
                val firstRouteObj = routes.routes!![0]
                view.passRouteResult(firstRouteObj, null, route)
            }
        }
    }

    /**
     * Hands the same pair back with the two routes swapped, so the one shown second becomes first.
     */
    fun chengRoute(firstRoute: RoutesItem?, secondRoute: RoutesItem?, route: Route) {
        view.passRouteResult(secondRoute, firstRoute, route)
    }

    fun chengTransRoute(firstRoute: PublicrouteItem?, secondRoute: PublicrouteItem?, route: TranRoute) {
        view.passTransRouteResult(secondRoute, firstRoute, route)
    }

    /**
     * Public-transport counterpart of checkRoute: same view handling and favourite update, but no
     * toll option and the TranRoute endpoint.
     */
    override fun checkTranRoute(location: ArrayList<RouteStop>,
                                navType: String,
                                onSuccessListener: (TranspotResponse) -> Unit,
                                onFailureListener: (Throwable) -> Unit) {
        val route = TranRoute(location, navType, Locale.getDefault().language)
        start = location.firstOrNull()
        end = location.lastOrNull()
        var resRoutes = TranspotResponse()
        view.clearRoute()
        view.showLoadingDialog()
        view.blockClickTopView()
        if (!isUpdateRouteFav){
            view.setDefaultFav()
        }
        // As in checkRoute, the new result belongs to no favourite yet.
        currentRouteId = ""
        val subscribe = services.loadService(route.toJson(), ServiceUrl.mapServiceUrlV5)
                .TranRoute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ res ->
                    resRoutes = res
                }, { err ->
                    onFailureListener(err)
                    view.hideLoadingDialog()
                    view.clearRoute()
                    hideBottomSheet()
                    view.enableClickTopView()
                    Log.e("route", err.message.toString(), err)
                }, {
                    isExpand = false
                    currentTranSport = resRoutes
                    setTransRoute(resRoutes, route)
                    view.hideLoadingDialog()
                    onSuccessListener(resRoutes)
                    view.enableClickTopView()
                    //add last route to realm
                    if (currentRouteFromFav != null && isUpdateRouteFav){
                        val json = Gson().toJson(resRoutes)
                        currentRouteFromFav!!.result = json
                        updateRoute(currentRouteFromFav!!)
                    }
                })

        //logging custom analytic
        routeLogging(ROUTE,navType,getLocationToString(location))

        compositeDisposable.add(subscribe)
    }

    /**
     * Same first-two selection as setRoute, for public-transport results.
     */
    private fun setTransRoute(routes: TranspotResponse?, route: TranRoute) {
        if (routes?.publicroute != null && routes.publicroute.isNotEmpty()) {
            if (routes.publicroute.size > 1) {
                val firstRouteObj = routes.publicroute[0]
                val secondRouteObj = routes.publicroute[1]
                view.passTransRouteResult(firstRouteObj, secondRouteObj, route)
            } else {
                val firstRouteObj = routes.publicroute[0]
                view.passTransRouteResult(firstRouteObj, null, route)
            }
        }
    }

    /**
     * This and the next two methods only forward to the view.
     */
    override fun onViewDirectionRoute(icon: Int?, text: String?, detail: String?, isLast: Boolean?) {
        view.onViewDirectionRoute(icon, text, detail, isLast)
    }

    override fun hideViewDirectionRoute() {
        view.hideViewDirectionRoute()
    }

    override fun isViewDirectionRoute(): Boolean {
        return view.isViewDirectionRoute()
    }

    /**
     * Matching ignores case. A null or unknown type maps to the train colour. Example: "BTS" with
     * " Dark Green Line " is trimmed and lowercased to "dark green line", giving btsDarkGreenLine;
     * any other BTS line name, or null, gives the golden line.
     */
    override fun getTransNaveColor(naveType: String?, btsColor: String?): Int? {
        return when (naveType?.toLowerCase()) {
            "bus" -> R.color.busLine
            "boat" -> R.color.boatLine
            "bmta" -> R.color.busLine
            "bts" -> {
                val lineBTS = btsColor?.toLowerCase()?.trim()
                when (lineBTS) {
                    "light green line" -> R.color.btsGreenLine
                    "dark green line" -> R.color.btsDarkGreenLine
                    else -> R.color.btsGoldenLine
                }
            }
            "mrt" -> R.color.mrtBlueLine
            "arl" -> R.color.arlLine
            "brt" -> R.color.brtLine
            "air" -> R.color.planeLine
            "walk" -> R.color.walkLine
            "stop" -> R.color.walkLine
            else -> R.color.trainLine
        }
    }

    /**
     * Walk and stop are matched first, then the transit modes; a null or unknown type gets the
     * train icon.
     */
    override fun getTransNaveIcon(naveType: String?): Int? {
        return when (naveType?.toLowerCase()) {
            "walk" -> R.drawable.listdetail_walk
            "stop" -> R.drawable.listdetail_destination
            else -> {
                when (naveType?.toLowerCase()) {
                        "bus" -> R.drawable.listdetail_bus
                        "boat" -> R.drawable.listdetail_boat
                        "bmta" -> R.drawable.listdetail_bus
                        "bts" -> {
                            R.drawable.listdetail_bts
                        }
                        "mrt" -> R.drawable.listdetail_mrt
                        "brt" -> R.drawable.listdetail_brt
                        "arl" -> R.drawable.listdetail_airportlink
                        "air" -> R.drawable.listdetail_plane
                        else -> R.drawable.listdetail__train
                    }
                }
            }
        }

        override fun onFrameBtnClicked() {
        view.hideBottomSheet()
    }

    override fun saveTolway(tolway: String) {
        routePref.putRoutePref(ROUTE_TOLWAY, tolway)
    }

    override fun tolwayChecked(checked: Boolean) {
        routePref.putRouteBoolean(IS_TOLWAY_CHECKED, checked)
    }

    /**
     * Choosing "car" while the saved toll check is on makes the view select the toll option again.
     */
    override fun saveTravelType(travelType: String) {
        routePref.putRoutePref(PRIVATE_ROUTE, travelType)
        if (travelType == "car") {
            if (routePref.getRouteBoolean(IS_TOLWAY_CHECKED)) {
                view.pickTolwayOnCarClicked()
            }

        }
    }

    /**
     * Each tap flips isExpand. With start and end both set, an expanded state collapses the sheet
     * and a collapsed state hides it. Example: after a route is drawn isExpand is false, so the
     * first tap hides and the second collapses.
     */
    fun onMapSingleTap() {
        isExpand = if (isExpand) {
            if (start != null && end != null) {
                view.collapseBottomSheet()
            }
            false
        } else {
            if (start != null && end != null) {
                view.hideBottomSheet()
            }
            true
        }
    }

    fun hideBottomSheet() {
        view.hideBottomSheet()
    }

    /**
     * Identifies the map centre as the start. If either centre coordinate is exactly 0.0, no
     * lookup is made.
     */
    override fun idenStartByMapCenter() {
        view.showStartProgress()
        val point = mapModel.centerPoint
        if (point.x != 0.0 && point.y != 0.0) {
            idenLocation(point, "start") { ir ->
                setPoi(ir)
                view.upDateLocationRoute(ir,routeIndexSelected)
            }
        }
    }

    /**
     * Identifies the map centre as the destination and prefers the first latLonRoute1 point for
     * end, falling back to the result's lat and lon.
     */
    override fun idenDestinationByMapCenter() {
        view.showDestProgress()
        val point = mapModel.centerPoint
        if (point.x != 0.0 && point.y != 0.0) {
            idenLocation(point, "dest") { ir ->
                view.hideDestProgress()
                val p = ir.latLonRoute1.firstOrNull()
                end = RouteStop(ir.name_L, p?.y ?: ir.lat, p?.x ?: ir.lon)
                view.upDateLocationRoute(ir,routeIndexSelected)
            }
        }
    }

    override fun destroy() {
        // clear disposes the pending requests but leaves the container usable for later
        // subscriptions.
        compositeDisposable.clear()
    }

    fun onBackPress() {
        view.onBackPress()
    }

    /**
     * This and the next three methods only forward to the view.
     */
    override fun requestHideTopRoute() {
        view.collapseTopRoute()
    }

    override fun requestShowTopRoute() {
        view.showTopRoute()
    }

    override fun isShowTopRoute(): Boolean {
        return view.isShowTopRoute()
    }

    override fun initTopRoute() {
        view.initRouteLocationData()
    }

    /**
     * Blank or null ids answer null at once, and so does a failed call.
     */
    override fun idenByNostraId(nostraID: String?,onSuccess:(IdenResult?) -> Unit) {
        if (nostraID != null && nostraID.isNotBlank()) {
            // The lookup and the conversion to IdenResult both run on IO; the callback runs on the
            // main thread.
            val subscribe = services.loadService(SearchPlaceIdRequest(nostraID).toJson(), ServiceUrl.mapServiceUrlV5)
                .searchPlaceId()
                .map { it.toIdenResult() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    onSuccess(result)
                }, {
                    onSuccess(null)
                })
            compositeDisposable.add(subscribe)
        } else {
            onSuccess(null)
        }

    }

    /**
     * Resolves a stop's display name. With no connection the answer is null. When name is blank
     * and either coordinate is blank, the answer is also null.
     */
    internal fun callIdenService(name: String?, latS: String?, lonS: String?, onSuccess: (String?) -> Unit) {
        if (resource.isInternetConnect()) {
            if (name.isNullOrBlank()) {
                if (latS.isNullOrBlank()) {
                    onSuccess(null)
                    return
                }
                if (lonS.isNullOrBlank()) {
                    onSuccess(null)
                    return
                }
            }
            // Text that doesn't parse becomes 0.0, which fails the check below. Example: a
            // non-blank name with blank latS gives dLat 0.0 and the answer "current".
            val dLat = latS?.toDoubleOrNull() ?: 0.0
            val dLon = lonS?.toDoubleOrNull() ?: 0.0
            // Only strictly positive latitude and longitude reach the service. The name itself is
            // never sent.
            if (dLat > 0.0 && dLon > 0.0) {
                val localLanguage = Locale.getDefault().language
                var locationName = ""
                val param = JSONObject()
                param.put("lat", dLat)
                param.put("lon", dLon)
                val subscribe = services.loadService(param.toString(), ServiceUrl.mapServiceUrlV5)
                        .iden()
                        .subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ body ->
                            val jIden = JSONObject(body.string()).optJSONObject("iden_result")
                            if (jIden != null) {
                                // Thai locales take name_l, others name_e. A reply without
                                // iden_result leaves the name empty, and "" is passed on
                                // completion.
                                locationName = if (localLanguage == "th") jIden.optString("name_l") else jIden.optString("name_e")
                            }
                        }, {
                            // On failure the answer is null, and onComplete does not run, so the
                            // callback fires once either way.
                            onSuccess(null)
                        }, {
                            onSuccess(locationName)
                        })
                compositeDisposable.add(subscribe)
            } else {
                // no usable coordinates: use the current location instead
                onSuccess("current")
            }
        } else {
            onSuccess(null)
        }
    }

    /**
     * Rebuilds a shared route from the ShareLink arrays and shows it right away; stop names are
     * resolved afterwards through the location check.
     */
    override fun getDataFromLink() {
        view.showLoadingDialog()

        //get data from share link object
        val lat = ShareLink.routeLat
        val lon = ShareLink.routeLon
        val routeName = ShareLink.routeName
        val isToll = ShareLink.toll
        val routeType = ShareLink.routeType

        //start build list of route data
        val routeDataList = ArrayList<LocationRouteData>()
        routeName.forEachIndexed { index, s ->
            val dLat = lat[index].toDoubleOrNull() ?: 0.0
            val dlon = lon[index].toDoubleOrNull() ?: 0.0
            val location = th.co.midetec.nostramap.model.Location(dLat,dlon)
            routeDataList.add(LocationRouteData(s,location))
        }

        //update to view
        view.updateRouteAdapter(routeDataList,isToll,routeType)

        // Runs once the current location is known (a "current" stop takes it), or at once when
        // the location-settings check fails; the last stop resolved hands the list to updateRouteData.
        getCurrentRouteMode(GetDataFromLinkAction(this, lat, lon, routeName, isToll, routeType))
    }

    /**
     * onFavRoute and panToStop only forward to the view.
     */
    override fun onFavRoute() {
        view.onFavRoute()
    }

    override fun panToStop() {
        view.panToStop()
    }

    /**
     * Gathers every path point of the last fetched route into one Multipoint. Public-transport
     * points are taken as WGS84 and car-style points as Web Mercator. A null coordinate becomes
     * 0.0, and with no route the Multipoint is empty.
     */
    override fun getCurrentStop(routeType:String): Multipoint {
        val temp = arrayListOf<Point>()
        if (routeType == "transportation"){
            currentTranSport.publicroute?.forEach {
                if (it != null){
                    it.paths?.forEach {
                        val x = it?.x ?: 0.0
                        val y = it?.y ?: 0.0
                        temp.add(Point(x,y))
                    }
                }
            }
        }else {
            currentRoute.routes?.forEach {
                if (it != null){
                    it.route?.features?.forEach {
                        if (it != null){
                            it.paths?.forEach {
                                val x = it.x ?: 0.0
                                val y = it.y ?: 0.0
                                temp.add(Point(x,y))
                            }
                        }
                    }
                }

            }
        }

        val wgs = if (routeType == "transportation"){
            SpatialReferences.getWgs84()
        } else SpatialReferences.getWebMercator()
        return Multipoint(temp,wgs)
    }

    /**
     * Both height getters only read the view's layout sizes.
     */
    override fun getTopRouteHeight(): Int {
        return view.getTopRouteHeight()
    }

    override fun getBottomRouteHeight(): Int {
        return view.getBottomRouteHeight()
    }

    /**
     * Appends up to two entries to routeDataList: one from result, named in the device language,
     * and one for name. A null name adds none.
     */
    internal fun getRouteDataFromLatLon(result: IdenResult?, name:String? = "",index: Int) {
        val routeName = ShareLink.routeName
        val lat = ShareLink.routeLat
        val lon = ShareLink.routeLon

        val routeType = ShareLink.routeType
        val isToll = ShareLink.toll

        val localLanguage = Locale.getDefault().language

        if (result != null){
            val name_result = if (localLanguage == "th"){
                result.name_L
            } else {
                result.name_E
            }
            val location = th.co.midetec.nostramap.model.Location(result.lat,result.lon)
            routeDataList.add(routeDataList.size,LocationRouteData(name_result,location))
        }

        if (name != null) {
            // "current" takes the tracked current stop and is flagged with true.
            if (name == "current") {
                    val temp = current
                    val rms = temp?.name ?: ""
                    val location = th.co.midetec.nostramap.model.Location(temp?.lat ?: 0.0, temp?.lon ?: 0.0)
                    routeDataList.add(routeDataList.size,LocationRouteData(rms, location,true))
            } else {

                //set name of route
                val name_result = if (routeName.getOrNull(index) != null){
                    val id = routeName.getOrNull(index) ?: ""
                    if (id.isNotEmpty()) id else name
                } else ""

                //set location
                val dLat = lat[index].toDouble()
                val dlon = lon[index].toDouble()
                val location = th.co.midetec.nostramap.model.Location(dLat,dlon)

                val routeData = LocationRouteData(name_result,location)

                routeDataList.add(routeDataList.size,routeData)
            }
        }

        // The view is refreshed only from the second stop on; index 0 only appends.
        if (index >0){
            view.updateRouteAdapter(routeDataList,isToll,routeType)
        }
    }

    /**
     * TRUE and FALSE are the toll flag strings sent in route requests; ROUTE is the function name
     * written to the logs.
     */
    companion object {
        private const val FALSE = "FALSE"
        private const val ROUTE = "Route"
        private const val TRUE = "TRUE"
    }
}
