/*
 * Declares the callbacks that map-related screens invoke on their host to drive search results,
 * routing and transit directions, favourites, layers, login and the screen stack. No behaviour
 * lives here, and each implementer decides what the calls do and in what order they are valid.
 * Several methods take an IdenResult, so one selected place can be handed on to route, favourite,
 * home-and-work or detail handling.
 */
package th.co.midetec.nostramap.map.mapActivity

import com.esri.arcgisruntime.geometry.Point
import th.co.midetec.nostramap.favourite.edit.LayerInfo
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.model.SearchAction
import th.co.midetec.nostramap.model.favourite.TempPlace
import th.co.midetec.nostramap.routing.Route
import th.co.midetec.nostramap.routing.TranRoute
import th.co.midetec.nostramap.search.SearchType

interface MapListener {
    fun setCurrentLocationToFav(type: String)
    fun showSearchResultOnMap(title:String)
    fun showRoutePage()
    fun setCurrentLocationToRoute()
    fun openNewSByAction()
    fun openMoreSearch()
    fun showRouteMode(routeId:String)
    fun showLocationDetailFromClickPoi(idenResult: IdenResult)
    fun popUpStack()
    fun clearSearchFragment()
    fun clearStack()
    fun backToSearch(isEdtFocus:Boolean)
    fun addSpecialContentFragment()
    /**
     * Both arguments default to null, so callers may pass either, both or neither; an overriding
     * implementation inherits these defaults and may not declare defaults of its own.
     */
    fun inflateRouteFm(locationData: IdenResult? = null, routeId:String? = null)
    fun openFavoritePage()
    fun showAddLocationFromRoute()
    fun onSearchBarTouch(searchType:SearchType, searchAction: SearchAction?)
    /**
     * searchAction is typed Enum<*>? rather than SearchAction, so any enum constant may be passed,
     * and it is null when the caller omits it.
     */
    fun gotSearchResult(searchResult: List<IdenResult>, isZoomPoi:Boolean, position:Int, keyword:String, searchAction:Enum<*>? = null)
    fun setHomeWork(idenResult: IdenResult, type: String)
    fun hideTopRouteLayout()
    fun showTopRouteLayout()
    fun navMarkOnMapPage(searchType: Enum<*>)
    fun hideViewDirectionRoute()
    fun isViewDirectionRoute(): Boolean
    fun unHideFeedAndSpec()
    fun showPoiOnMap(lat:Double, lon:Double)
    fun showSearchLocationOnMap(lat:Double, lon:Double)
    /**
     * The result is an Int? and can be null, so callers must check it before use.
     */
    fun getTransNaveColor(naveType: String, btsColor: String?): Int?
    fun getTransNaveIcon(tranSeg: String?): Int?
    fun openLoginActivity(track: String)
    fun openLoginActivityWithTrack(key: String?)
    fun onOpenOrCloseLayer(layerInfo: LayerInfo, isOpen: Boolean)
    fun openFeedByAction(layerInfo: LayerInfo?, pin: Point?)
    fun identifyLocationForRoute(lat: Double, lon: Double)
    fun mapSingleTapInRouteMode()
    fun onViewDirectionRoute(icon: Int?, direction: String?, distance: String?, isLastRight:Boolean?)
    fun setRoutePart(idenResult: IdenResult)
    fun chengRoute(fromRoute: RoutesItem?, toRoute: RoutesItem?, route: Route)
    fun chengTransRoute(fromRoute: PublicrouteItem?, toRoute: PublicrouteItem?, route: TranRoute)
    fun searchByCat(catCode: String)
    fun onPlaceClickListener(place: TempPlace)
}
