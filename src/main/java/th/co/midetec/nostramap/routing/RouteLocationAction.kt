/*
 * On completion of the location stream, this turns the presenter's last known location into a
 * route stop. For the two share-link route actions, it records the position as the current stop
 * and calls successCallback. For any other action, it sets the start stop, tags the view "current"
 * and sends an IdenResult for the location to the selected route index.
 */
package th.co.midetec.nostramap.routing

import io.reactivex.functions.Action
import th.co.midetec.nostramap.model.IdenResult
import th.co.midetec.nostramap.model.NostraPoint
import th.co.midetec.nostramap.model.RouteStop
import th.co.midetec.nostramap.shareLink.ActionShareLink

internal class RouteLocationAction(private val listener: CurrentRouteModeListener<*>) : Action {
    override fun run() {
        val location = listener.presenter.lastKnowLocation
        // With no stored location, nothing happens, so neither successCallback nor the view update
        // runs.
        if (location != null) {
            val lat = location.latitude
            val lon = location.longitude
            val pointsCur = arrayOf<NostraPoint>()
            // Only the coordinates and the English and Thai labels carry data; every other field
            // is empty, zero or an empty point array.
            val locationCurrent =
                IdenResult("", "", "", "", "", "", "", "", "", "", "", 0.0, "", lat, lon,
                    pointsCur, "Current Location", "ตำแหน่งปัจจุบัน", "", "", "")
            // Routes opened from a shared link only record the current location and continue via the callback
            when (ActionShareLink.getAction()) {
                "ACTION_ROTE_ID", "ACTION_ROTE_LOCATION" -> {
                    listener.presenter.current =
                        RouteStop("Current Location", location.latitude, location.longitude)
                    listener.successCallback.invoke()
                }
                else -> {
                    listener.presenter.start =
                        RouteStop("Current Location", location.latitude, location.longitude)
                    listener.presenter.view.setTag("current")
                    listener.presenter.view.upDateLocationRoute(
                        locationCurrent,
                        listener.presenter.routeIndexSelected,
                        true
                    )
                }
            }
        }
    }
}
