/*
 * Declares the callbacks a routing component calls on its host: two kinds of route result, each
 * delivered as a pair, pin points, direction-row clicks carrying icon, text, distance and map
 * point, panning to a stop, login with a track type, and requests to clear graphics or hide
 * layouts.
 */
package th.co.midetec.nostramap.routing

import com.esri.arcgisruntime.geometry.Point
import th.co.midetec.nostramap.model.PanData
import th.co.midetec.nostramap.model.PublicrouteItem
import th.co.midetec.nostramap.model.RoutesItem
import th.co.midetec.nostramap.search.SearchType

interface RouteFMListener {
    fun clearRouteGraphic()
    /**
     * Results arrive as a pair, and either one may be null.
     */
    fun onGotRouteResult(
        routeResult: RoutesItem?,
        secondResult: RoutesItem?
    )

    fun onCollapseBsRouting()
    fun onGotPinPoint(stopLocation: Route?)
    fun hideTopSearchLayout()
    fun onRouteListClick(routePost: SearchType?)
    fun resetMapInset()
    fun onHideBsRouting()
    fun onDirectionsListClick(
        directionsIcon: Int?,
        directionText: String?,
        directionDistance: String?,
        point: Point?,
        isLast: Boolean?
    )
    fun openLoginActivityWithTrack(routeTrackType: String?)
    fun onCancelClick()

    fun panToStop(panData: PanData?)
    fun onGotTransRouteResult(
        routeResult: PublicrouteItem?,
        secondResult: PublicrouteItem?
    )

    fun onGotTransPinPoint(stopLocation: TranRoute?)


}
