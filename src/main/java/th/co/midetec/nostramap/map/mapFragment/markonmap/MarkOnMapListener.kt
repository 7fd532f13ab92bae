/*
 * Callbacks a host implements to receive chosen points and back navigation from the mark-on-map
 * fragment.
 */
package th.co.midetec.nostramap.map.mapFragment.markonmap

interface MarkOnMapListener {
    fun setHomeByPoint()
    fun setWorkByPoint()
    fun setStartByPoint()
    fun setDestinationByPoint()
    fun onMarkOnMapBack()
    fun setMapTagRoute()
}
