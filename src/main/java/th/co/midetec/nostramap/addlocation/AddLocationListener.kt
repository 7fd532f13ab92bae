/*
 * Callbacks a location-adding screen implements to drive the map: pin and graphic clearing, search
 * or route tag mode, touch toggling, and reading the marked location, which may be null.
 */
package th.co.midetec.nostramap.addlocation

import th.co.midetec.nostramap.model.Location
import th.co.midetec.nostramap.model.ResultItem

interface AddLocationListener {
    fun createMarkPin(location: Location)

    fun clearGraphic()

    fun setResultItemToRoute(resultItem: ResultItem?)

    fun setTouchableMap(isTouchable: Boolean)

    fun clearMapUI()

    fun clearMarkPin()

    fun hideSearch()

    fun resetMapInsetFromRoute()

    fun focusCurrentLocation()

    fun setSearchTagMode()

    fun setRouteTagMode()

    fun getMarkLocation(): Location?

    fun onCancelAddLocation()
}
