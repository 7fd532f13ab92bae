package th.co.midetec.nostramap.map.mapFragment

import android.view.View
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.mapping.view.Graphic
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.routing.TranRoute
import th.co.midetec.nostramap.utils.Calculator
import th.co.midetec.nostramap.view.dialog.MyDialog

class MapPresenter : MapFragmentContract.MapPresenter , MyDialog.WarningLoginListener{

    private val resource by lazy{ AndroidResources() }
    /**
     * These lazy fields read view on first access, so view must be assigned before any of them is
     * used.
     */
    private val warningDialog by lazy { MyDialog(view.getFragment()) }
    private val userPref by lazy { ProfilePreferrence(view.getFragment()) }
    private val localRepo by lazy { LocalRepository(view.getFragment()) }
    private val USER_PROFILE by lazy { "userProfile" }
    private val compositeDisposable by lazy { CompositeDisposable() }

    private lateinit var view: MapFragmentContract.MapView



    var idenResult: IdenResult? = null

    private var stopLocation : Route? = null
    private var firstRoute : RoutesItem? = null
    private var secondRoute : RoutesItem? = null
    private var transStopLocation : TranRoute? = null
    private var firstTransRoute : PublicrouteItem? = null
    private var secondTransRoute : PublicrouteItem? = null
    private lateinit var gson : Gson

    // Maps an ArcGIS direction maneuver type to its list icon; unknown types fall back to "straight".
    override fun getManeuverImg(
        maneuverText: String?,
        stopPoint: Int,
        stopPointSize: Int,
        maneuver: Int): Int {
        return when (maneuverText){
            "esriDMTDepart" ->{
                // Index 0 is the starting step and gets the current-location icon; any later
                // depart step gets the stop pin from getIconPinStop instead.
                when(maneuver){
                    0 -> R.drawable.icon_viewdirection_private_currentlocation
                    else -> getIconPinStop(stopPoint, stopPointSize)
                }
            }
            "esriDMTStraight" -> R.drawable.icon_viewdirection_straight
            "esriDMTTurnRight" -> R.drawable.icon_viewdirection_turnright
            "esriDMTBearRight" -> R.drawable.icon_viewdirection_rightcurve
            "esriDMTSharpRight" -> R.drawable.icon_viewdirection_sharpright
            "esriDMTTurnLeftLeft" -> R.drawable.icon_viewdirection_turnleftleft
            "esriDMTTurnRightRight" -> R.drawable.icon_viewdirection_turnrightright
            "esriDMTTurnLeft" -> R.drawable.icon_viewdirection_turnleft
            "esriDMTSharpLeft" -> R.drawable.icon_viewdirection_sharpleft
            "esriDMTTurnLeftRight" -> R.drawable.icon_viewdirection_leftright
            "esriDMTTurnRightLeft" -> R.drawable.icon_viewdirection_rightleft
            "esriDMTUTurn" -> R.drawable.icon_viewdirection_uturnright
            "esriDMTForkRight" -> R.drawable.icon_viewdirection_forkright
            "esriDMTForkLeft" -> R.drawable.icon_viewdirection_forkleft
            "esriDMTRoundabout" -> R.drawable.icon_viewdirection_roundabout
            "esriDMTRampRight" -> R.drawable.icon_viewdirection_rampright
            "esriDMTRampLeft" -> R.drawable.icon_viewdirection_rampleft
            "esriDMTStop" -> getIconPinStop(stopPoint, stopPointSize)
            else -> R.drawable.icon_viewdirection_straight
        }
    }

    override fun onSelectModeOnChengRoute(mode: String) {
        // Any mode other than "private" goes to the public-transport route.
        when (mode) {
            "private" -> onClickChengRoute()
            else -> onClickChengTransRoute()
        }
    }

    private fun onClickChengRoute() {
        // Nothing happens until a stop location has been set; the two route items may still be
        // null when passed on.
        if (stopLocation!=null) {
            view.chengRouteListener(
                firstRoute,
                secondRoute,
                stopLocation!!
            )
        }
    }

    override fun onClickChengTransRoute() {
        if (transStopLocation!=null) {
            view.chengTransRouteListener(
                firstTransRoute,
                secondTransRoute,
                transStopLocation!!
            )
        }
    }

    override fun onClickListDirections(icon: Int?,
                                       text: String?,
                                       detail: String?,
                                       point: Point,
                                       isLast: Boolean?){
        // The tag must be set before the callout is shown; onDirectionsMode checks it to know a
        // directions callout is open.
        view.setTagMap("TAG_DIRECTION")
        view.callOutDirections(icon,
            text,
            detail,
            isLast)
    }

    override fun zoomInCallOut(geometry: Geometry) {
        view.zoomInCallOut(geometry, 2256.994353)
    }

    override fun checkPinOnTouchGraphic(): Boolean {
        return view.checkPinOnTouchGraphic()
    }

    override fun hidePinOnTouchGraphic() {
        view.hidePinOnTouchGraphic()
    }

    override fun showPinOnTouchGraphic() {
        view.showPinOnTouchGraphic()
    }

    override fun showBottomSheetMap() {
        view.showTempIden()
    }

    override fun checkBottomSheetMap(): Boolean {
        return view.checkBottomSheetMap()
    }

    override fun hideImbBackFromViewFeed() {
        view.hideImbBackFromViewFeed()
    }

    fun onDirectionsMode(): Boolean {
        // Returns true only when a directions callout was open and has now been closed, leaving
        // the map in route mode. Any other tag leaves the map unchanged.
        return if(view.getTagMap()== "TAG_DIRECTION"){
            view.hideCallOutAndDirectionGraphics()
            view.setTagMap("TAG_ROUTE")
            true
        }else{
            false
        }
    }

    fun getTagMap(): String {
        return view.getTagMap()
    }

    override fun clearRouteResult() {
        view.clearRouteResult()
    }

    override fun calExtend(
        extent: Envelope,
        spatialReference: SpatialReference,
        x1: Double,
        x2: Double,
        y1: Double,
        y2: Double,
    ): Envelope {
        val cal = Calculator()
        val odrx = (extent.xMax - extent.xMin)
        val ordy = (extent.yMax - extent.yMin)

        // Left and bottom edges are moved down by their amounts and right and top edges moved up,
        // so positive calPercent results grow the envelope on that side. x1 and x2 scale against
        // the width, y1 and y2 against the height.
        return Envelope(extent.xMin - cal.calPercent(odrx,x1),
            extent.yMin - cal.calPercent(ordy,y1),
            extent.xMax + cal.calPercent(odrx,x2),
            extent.yMax + cal.calPercent(ordy,y2),
            spatialReference)
    }

    override fun onMenuExpand() {
        idenResult = null
    }

    fun setRouePin(stopLocation: Route) {
        this.stopLocation = stopLocation
        drawPointStartStopResult(stopLocation.stop)
    }

    fun setTransRouePin(stopLocation: TranRoute) {
        this.transStopLocation = stopLocation
        drawPointStartStopResult(stopLocation.stop)
    }

    fun onBsRoutingHide() {
        view.moveWatermark(
            View.GONE,
            0,
            0,
            0)
    }

    fun onBsRoutingCollapse() {
        // A collapsed sheet keeps the watermark hidden but gives it a bottom offset, while a
        // hidden sheet uses 0.
        view.moveWatermark(
            View.GONE,
            0,
            0,
            resource.pixelToDp(60)
        )
    }

    override fun onFavouriteClick(key: String) {
        val chk = userPref.getUserPref(USER_PROFILE,"")
        // A missing or empty user profile counts as logged out. The key is passed on so the login
        // dialog can report which action started it.
        if(chk==null||chk.isEmpty()){
            warningDialog.createWarningLoginDialog(key)
        }else{
            when(key){
                "menu" -> view.navToFavorite()
                "poi" -> view.changeBsFavBtn()
            }

        }
    }

    override fun getMyPoi() {
        val chk = userPref.getUserPref(USER_PROFILE,"")
        if(chk==null||chk.isEmpty()){
            view.removePoi()
        }else{
            // A logged-in user gets every saved place; a logged-out user has all place graphics
            // removed.
            val list = localRepo.query("all")
            view.showPoi(list)
        }
    }

    override fun onClickLoginDialog(key: String) {
        view.openLoginPageWithTrack(key)
    }

    override fun clearMapTag() {
        view.setTagMap("TAG_DEFAULT")
    }

    override fun deletePoi(primaryKey: String) {
        localRepo.deletePoi(primaryKey)
    }


    // Keeps the saved-place graphics on the map in step with additions and deletions in the local repository.
    internal fun observPoi(){
        // Each symbol is fetched once and reused for every place of that type that arrives later.
        val poi = resource.poiGraphic.get()
        val home = resource.homeGraphic.get()
        val work = resource.workGraphic.get()
        // Work runs on the io scheduler and results arrive on the computation scheduler, so
        // view.addPoi and view.findDeletedPoi are called from a computation thread, not the main
        // thread.
        val dispose1: Disposable = localRepo.getDataChange()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe({ t: TempPlace ->
                val point = Point(t.lon, t.lat, SpatialReferences.getWgs84())
                val attributes = mapOf<String, Any>(
                    "detail" to t.toJson()
                )
                // Only "poi", "home" and "work" are drawn; a place of any other type is ignored.
                when(t.type){
                    "poi" -> view.addPoi(
                        Graphic(point, attributes, poi).apply {
                            // The place id is stored next to the JSON detail so the graphic can be
                            // matched to its place later.
                            this.attributes["id"] = t.id
                        }
                    )
                    "home" -> view.addPoi(Graphic(point, attributes, home).apply {
                        this.attributes["id"] = t.id
                    })
                    "work" ->view.addPoi(Graphic(point, attributes, work).apply {
                        this.attributes["id"] = t.id
                    })
                }
            }, { })
        val dispose2: Disposable = localRepo.getDataDeleted()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.computation())
            .subscribe({ t: String ->
                view.findDeletedPoi(t)
            }, { })
        // Each call to observPoi adds another pair of subscriptions, so calling it twice delivers
        // every change twice. Both are held in one CompositeDisposable so they can be disposed
        // together.
        compositeDisposable.add(dispose1)
        compositeDisposable.add(dispose2)
    }

    override fun reloadPoi() {
        getMyPoi()
    }

    override fun onLoginSucceed() {
        view.updateBottomSheetBtn()
    }

    override fun showMaxPoi() {
        view.showMaxPoi()
    }

    override fun onGotMyplace(poi: String) {
        val place = gson.fromJson(poi, TempPlace::class.java)
        val iden = place.toIdenResult()
        val id = place.id
        view.singleTabOnGraphic(iden,
            id,
            3,
            "")
    }

    override fun setMarkOnMapMode() {
        view.setTagMap("TAG_MARK_ON_MAP")
        view.hideMenuBtn()
        view.hideGraphicForMark()
    }
    private fun setMarkOnMapModeToAddLocation() {
        view.hideMenuBtn()
        view.hideGraphicRoute()
    }

    override fun setTagRoute() {
        view.setTagMap("TAG_ROUTE")
    }

    override fun setRouteMode() {
        view.setTagMap("TAG_ROUTE")
        view.showGraphicRoute()
        view.hideGraphicForRoute()
        view.hideImbBackFromViewFeed()
    }

    fun setOnBackRouteMode() {
        view.setTagMap("TAG_DEFAULT")
        view.clearRouteResult()
    }



}
