/*
 * Defines the contract between the map screen's view and its presenter as two nested interfaces
 * with no implementation. MapView is typed as BaseView<MapPresenter>, and MapPresenter can be
 * handed a view through setNewView, so each side can hold a reference to the other. Many
 * operations appear on both sides with matching signatures, so a call can pass straight through
 * from one side to the other. Examples are the bottom-sheet checks, the pin-on-touch graphics,
 * panToStop and showMaxPoi. Several methods carry default arguments or @Throws declarations that
 * affect how callers invoke them.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.content.Context
import android.os.Bundle

import com.esri.arcgisruntime.arcgisservices.LevelOfDetail
import com.esri.arcgisruntime.geometry.Envelope
import com.esri.arcgisruntime.geometry.Geometry
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.Polyline
import com.esri.arcgisruntime.geometry.SpatialReference
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer
import com.esri.arcgisruntime.layers.ArcGISTiledLayer
import com.esri.arcgisruntime.mapping.ArcGISMap
import com.esri.arcgisruntime.mapping.Viewpoint
import com.esri.arcgisruntime.mapping.view.Graphic
import com.google.android.gms.common.api.ResolvableApiException

import io.realm.RealmResults

import java.util.concurrent.ExecutionException

import org.json.JSONException

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.base.ContextWrapper
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.model.FeaturesItemDirections
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.Indoor
import th.co.midetec.nostramap.model.Location
import th.co.midetec.nostramap.model.MapInfoRealm
import th.co.midetec.nostramap.model.PanData
import th.co.midetec.nostramap.model.ProbeData
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.extraContent.ExtraContent
import th.co.midetec.nostramap.model.favourite.MyPlace
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.model.repository.remote.feed.FeedPoi
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.routing.TranRoute
import th.co.midetec.nostramap.specialContent.layer.LayerResponse
import th.co.bridavio.common.NTPoint

interface MapFragmentContract {
    /**
     * The BaseView type argument binds this view to MapPresenter, so an implementation cannot be
     * paired with a presenter of another type.
     */
    interface MapView : BaseView<MapPresenter> {
        fun displayMap(map: ArcGISMap)

        fun switchMap(baseMap: ArcGISMap)

        fun setDisableTouchMap()

        /**
         * Declared without a return value despite the get prefix, and layerInfo may be null, so
         * implementations must handle a missing layer.
         */
        fun getScaleAndExtent(layerInfo: LayerInfo?)

        fun removeLayer(lyrTblName: String)

        fun clearLayer()

        fun getWrapper(): ContextWrapper

        fun onSetNewLang()

        fun setSearchBarText(result: String)

        /**
         * Nullable return, so callers must handle the case where no location is available.
         */
        fun getCurrentLocation(): Point?

        fun showIndoorRcv(indoorObj: Indoor)

        fun setRcvVisible()

        fun setNotShowMenuButton()

        fun showRetry()

        fun clearFeatureLayer()

        fun displayDependMap(hybridLine: ArcGISTiledLayer?)

        fun onBackPress()

        fun checkDoubleBackPress()

        fun clearStack()

        fun closeApp()

        /**
         * The zoom level is passed as a String, not a number.
         */
        fun zoomToExtent(point: Point, level: String)

        fun showSearchResult(searchPoint: Graphic)

        fun showSearchWithBts(searchResult: IdenResult, primaryKey: String, circleGP: Graphic)

        fun checkShowNewLayer()

        fun clearGraphic()

        fun clearIndoorListView(indoor: Indoor)

        fun showGraphicRoute()

        fun showGraphicPoi()

        fun singleTabOnGraphic(searchRslt: IdenResult, title: String, idenType: Int, mapkey: String)

        fun showLoadingDialog()

        fun hideLoadingDialog()

        fun setTagMap(tag: String)

        /**
         * Both parameters default to null, so setRouteMode() is a valid call. Overriding
         * implementations inherit these defaults and cannot declare their own.
         */
        fun setRouteMode(mode: IdenResult? = null, routeId: String? = null)

        fun queryIndoor()

        fun setNewMap(map: ArcGISMap)

        fun onFailed(message: String)

        fun onBackFromFeed()

        fun hideImbBackFromViewFeed()

        fun panToSearchResult(extent: Viewpoint, searchRslt: List<IdenResult>, zoomPoi: Boolean, maxPoi: Int)

        fun zoomInCallOut(point: Geometry, mapScale: Double)

        /**
         * Kotlin has no checked exceptions. The annotation only adds a throws clause so Java
         * callers are forced to handle JSONException.
         */
        @Throws(JSONException::class)
        fun openLayer(grapics: List<List<Graphic>>)

        fun hideCallOutAndDirectionGraphics()

        fun getTagMap(): String

        fun clearTmpViewOnMap()

        fun panToStop(panData: PanData)

        fun openLayerByAction(layerInfo: LayerInfo?, about: Boolean)

        fun openFeedByAction(mapKey: LayerInfo?, point: Point?)

        fun openNewsByAction()

        fun openLoginPageWithTrack(key: String)

        fun openLogging()

        fun resetMapInset()

        fun zoomToCurrent(listScale: List<LevelOfDetail>)

        fun clearPinGraphic()

        fun clearRouteResult()

        fun logging(message: String, param: Bundle, forLog: Logs)

        fun showTrafficLayer(TrafficLayer: ArcGISMapImageLayer)

        /**
         * The exception may be null, so implementations must cope with having no resolution to
         * start.
         */
        fun showLocationAlert(e: ResolvableApiException?)

        fun showSnackBar()

        /**
         * Overloaded with the next method. Implementations must supply both versions, with and
         * without an accompanying Graphic.
         */
        fun showBsPoi(poiFeed: FeedPoi, feedGraphic: Graphic)

        fun showBsPoi(poiFeed: FeedPoi)

        fun changeBsFavBtn()

        /**
         * Counterpart of chengRouteListener for public-transport routes: it takes PublicrouteItem
         * and TranRoute where that method takes RoutesItem and Route. Both route items may be
         * null.
         */
        fun chengTransRouteListener(firstRoute: PublicrouteItem?, secondRoute: PublicrouteItem?, routeType: TranRoute)

        fun openSingleLayer(grapics: List<Graphic>)

        fun setResultToRoute(searchRslt: IdenResult?)

        fun searchByAction(searchAction: SearchAction)

        /**
         * Both lists allow null elements, unlike drawRoutePin, whose stop list holds only non-null
         * Points.
         */
        fun drawPointDirections(searchPoint: ArrayList<Point?>, stopPoint: ArrayList<Point?>, tempMode: String)

        fun drawRoute(allRoutePointCollection: ArrayList<Polyline>, allRouteLine: Polyline?, extent: Envelope, trustColor: ArrayList<Int>, tmpMode: String)

        fun getCurrentViewPoint(): Viewpoint

        fun sendTrafficLog(getlocation: ProbeData)

        fun clearRoute()

        fun hideIdenProgressBar(mSearchRslt: IdenResult?, title: String, idenType: Int)

        fun showIndoorLayer()

        fun panToCurrent()

        fun hideIndoor()

        /**
         * Four pixel offsets in left, top, right, bottom order.
         */
        fun moveWatermark(left: Int, top: Int, right: Int, bottom: Int)

        fun setMapTouchable()

        fun drawSelectPointDirections(point: Point)

        fun chengRouteListener(firstRoute: RoutesItem?, secondRoute: RoutesItem?, routeType: Route)

        fun drawRoutePin(stopPoint: ArrayList<Point>, direction: ArrayList<Int>)

        fun showImageInMap(layer: ArcGISMapImageLayer)

        fun isHasSearch(): Boolean

        fun hideGraphicForRoute()

        fun checkMapIsReady(): Boolean

        fun navToFavorite()

        fun showIdenProgressBar()

        fun showTempIden()

        fun checkBottomSheetMap(): Boolean

        fun clearBottomSheetMap()

        fun dialogHandler(isHideable: Boolean, state: Int, touchCurrent: Boolean)

        /**
         * Both lookups return nullable Int, so a type with no matching color or icon yields null
         * rather than a fallback.
         */
        fun getTransNaveColor(naveType: String, color: String?): Int?

        fun getTransNaveIcon(naveType: String): Int?

        fun hideGraphicForMark()

        fun hideSearchPanel()

        fun hideSearchPanelMenu()

        fun hideSearchPanelBtn()

        fun showAlreadyOpenLayer()

        fun setSearchBackIcon()

        /**
         * pin and point may be null, and the last two arguments default to null. drawGraphic(pin,
         * point) is therefore a complete call.
         */
        fun drawGraphic(pin: Graphic?, point: Point?, mapScale: Double? = null, setInterval: Float? = null)

        fun showPoi(poiList: List<TempPlace>)

        /**
         * RealmResults is a live, Realm-managed collection. It may only be read on the thread of
         * the Realm that produced it.
         */
        fun updatePoi(myPlace: RealmResults<MyPlace>, toString: String)

        fun findDeletedPoi(poiID: String)

        fun removePoi()

        fun showPoiOnMap(lat: Double, lon: Double)

        fun hideMenuBtn()

        fun hideGraphicRoute()

        fun showToast(message: String)

        fun callOutDirections(icon: Int?, maneuvertext: String, dis: String, isLast: Boolean?)

        fun showCalloutWithLocationCoordinates(location: Point, totalLength: Double, totalTime: Double)

        fun initBottomSheet()

        fun displayBuilding(indoorLayer: ArcGISMapImageLayer)

        fun zoomIn(point: Geometry, mapScale: Double)

        fun showFeatureExtent(featureExt: Graphic)

        fun routeGraphicisNotEmpty(): Boolean

        fun saveLastMapScale()

        fun setExtraContent(extraContent: ExtraContent)

        fun showPinOnTouchGraphic()

        fun updateBottomSheetBtn()

        fun hidePinOnTouchGraphic()

        fun showSearchBarButton()

        fun checkPinOnTouchGraphic(): Boolean

        fun showBottomSheetMap()

        fun addPoi(grapic: Graphic)

        fun showMaxPoi()

        fun setMarkOnMapMode()

        fun setAddLocation()

        fun changeMapMode()

        fun showMenuBtn()
    }

    /**
     * The presenter side. It has no getter for its view; it receives one through setNewView.
     */
    interface MapPresenter : BasePresenter {
        fun onTouch(screenMap: Point, currentLocation: Boolean)

        fun onLongTouch(location: Point, currentLocation: Point?, isTouchCurrent: Boolean)

        fun onBackBtnClicked()

        fun onRouting()

        /**
         * Nullable getter paired with a non-null setter and clearTempMode. Callers must expect
         * null from the getter.
         */
        fun getTmpMode(): String?

        fun setTmpMode(mode: String)

        fun clearTempMode()

        fun clearMapTag()

        fun onSelectModeOnChengRoute(tag: String)

        fun getDirections(): List<FeaturesItemDirections>

        fun onClickChengTransRoute()

        fun setTagRoute()

        fun clearPinMarkOnMap()

        fun prepareIndoor(mapInfoRealm: List<MapInfoRealm>)

        fun putClickedFloor(indoorObj: Indoor)

        fun clearGraphic()

        fun locationLogging()

        fun shareLogging(nostraId: String, mapKay: String)

        fun setIndoorInvisible()

        /**
         * The IdenResult is delivered through the callback, not returned. The FeedPoi argument may
         * be null.
         */
        fun idenLocation(it: FeedPoi?, getPoiType: String, function: (IdenResult) -> Unit)

        fun identifyLocation(it: Point, flag: Boolean, sRef: Double)

        fun identifyLocationForSearchLocationFromRoute(point: Point)

        fun focusCurrentLocation()

        fun onCurrentLocationBtnClick()

        /**
         * Needs a Context from the caller and may return null.
         */
        fun getCenterPointLocation(context: Context): Location?

        fun onLoginSucceed()

        fun onLanguageChanged()

        fun zoomToDefExtent(filterNostraMap: String)

        fun queryFeatureLayer(envelope: Envelope)

        fun initBottomSheet()

        fun onDialogCopyClicked()

        fun panToStop(panData: PanData)

        /**
         * As with the view's openLayer, this annotation only affects Java callers, who must handle
         * JSONException.
         */
        @Throws(JSONException::class)
        fun tapOnFeedGraphic(attribute: LayerResponse, layerName: String, mapkey: String)

        fun hideImbBackFromViewFeed()

        fun setHideIndoor()

        fun setShowIndoor()

        fun selectedFloor(indoorObj: Indoor)

        fun loadMap()

        fun resetMapInset()

        fun showFeedPoi(feed: FeedPoi)

        /**
         * Same signature as the view's zoomIn, so the presenter can hand the geometry and scale on
         * unchanged.
         */
        fun zoomMore(point: Geometry, mapScale: Double)

        fun initImageLayer()

        fun updateViewNewLayer()

        fun onMenuExpand()

        fun switchBaseMap()

        fun onDestroy()

        /**
         * Returns a Boolean, alongside the separate isOpenTraffic query.
         */
        fun openCloseTraffic(): Boolean

        fun checkAction(listScale: List<LevelOfDetail>)

        fun isOpenTraffic(): Boolean

        fun setRouteMode()

        fun openLayer(layerInfo: LayerInfo)

        fun openDynamicLayer(layerInfo: LayerInfo)

        fun checkNewLayer()

        fun setMarkOnMapMode()

        fun onSelectModeOnCallOut(maneuver: Int, stopPoint: Int, stopPointSize: Int, mode: String)

        fun onDrawSelectPointDirections(it: Point)

        fun setAddLocationMode()

        fun onFavouriteClick(mode: String)

        /**
         * Returns a nullable Envelope. Calls that omit the last four margins use 25, 25, 30 and
         * 70. For example, calExtend(extent, ref) is the same as calExtend(extent, ref, 25.0,
         * 25.0, 30.0, 70.0).
         */
        fun calExtend(extent: Envelope, spatialReference: SpatialReference?, x1: Double = 25.0, x2: Double = 25.0, y1: Double = 30.0, y2: Double = 70.0): Envelope?

        fun preparePinGraphic(point: Point?)

        /**
         * The scale here is an Int, whereas zoom and save methods elsewhere in this contract take
         * the scale as a Double.
         */
        fun loadLayer(extent: Envelope, mapScale: Int, layerInfo: LayerInfo)

        /**
         * Both location and scale may be null. InterruptedException and ExecutionException are the
         * exceptions raised when waiting on a java.util.concurrent Future, and Java callers must
         * handle them.
         */
        @Throws(InterruptedException::class, ExecutionException::class)
        fun createPinAndPanToLocation(myLocation: Point?, mapScale: Double?)

        fun loadExtraContent(searchRslt: IdenResult, point: NTPoint?)

        fun hasNewLayer(): Boolean

        fun hasOpenLayer(): Boolean

        fun removeLayer(layerInfo: LayerInfo)

        fun getOpenLayerList()

        fun saveLastMapLocation(panToPoint: Point, mapScale: Double)

        fun showPoiOnMap(lat: Double, lng: Double)

        fun clearProbeComposite()

        fun clearRouteResult()

        fun hideImageLayer(layerInfo: LayerInfo)

        /**
         * routeId defaults to null, so showRouteMode() is a valid call.
         */
        fun showRouteMode(routeId: String? = null)

        fun showTempBottomSheet()

        fun showSearchResultOnMap(searchResult: List<IdenResult>, zoomPoi: Boolean, position: Int)

        fun setSearchBarTitle(content: String)

        fun obsAllPoi()

        fun isHasSearch(): Boolean

        fun requestMarkPin(locationRequest: Location)

        /**
         * Shares the maneuver and stop-position integers with onSelectModeOnCallOut. It returns a
         * non-null Int, unlike the view's nullable icon lookup.
         */
        fun getManeuverImg(maneuverText: String, stopPoint: Int, stopPointSize: Int, maneuver: Int): Int

        fun addTrafficLayer(layerInfo: LayerInfo)

        fun addAndShowImageLayer(layerInfo: LayerInfo)

        fun showFeedPoiWithPin(feed: FeedPoi)

        fun hideSearchLayout()

        fun hideTopSearchLayout()

        fun showSearchPanel()

        fun showPinOnTouchGraphic()

        fun hidePinOnTouchGraphic()

        fun checkPinOnTouchGraphic(): Boolean

        fun isCloseable()

        /**
         * The extent may be null. It takes both a current level and a separate level-of-detail id.
         */
        fun reLoadLayer(extent: Envelope?, currentLevel: Int, lodID: Int, current: Boolean)

        fun deletePoi(poiID: String)

        fun getMyPoi()

        fun reloadPoi()

        fun checkBottomSheetMap(): Boolean

        fun showBottomSheetMap()

        /**
         * Unlike the view's zoomInCallOut, this variant takes no scale.
         */
        fun zoomInCallOut(point: Geometry)

        fun onGotMyplace(realmChange: String)

        fun setTagSearch()

        fun setTagMap(tag: String)

        fun onBackFromFeed()

        fun setDumpView()

        fun showMaxPoi()

        /**
         * Replaces the view the presenter talks to. Until it is called, the presenter has no
         * MapView through this contract.
         */
        fun setNewView(view: MapView)

        fun setTouchMap(b: Boolean)

        /**
         * Takes the same icon, text, distance and isLast arguments as the view's
         * callOutDirections, plus a screen Point.
         */
        fun onClickListDirections(mIcon: Int?, maneuverText: String?, dis: String, screenMap: Point, isLast: Boolean?)

    }

}
