/*
 * Starts an identify of a coordinate given as text: it readies the view, zooms to the point, then
 * sends the request whose reply IdenCustomNameListener handles. The listener keeps this runnable
 * to read presenter, lon, lat and place.
 */
package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import th.co.bridavio.common.NTPoint
import th.co.bridavio.query.poi.NTIdentifyParameter
import th.co.bridavio.query.poi.NTIdentifyService

/**
 * Identifies the given coordinate, zooming to it first
 */
class IdenCustomNameRunnable(
        val presenter: MapPresenter,
        val lon: String,
        val lat: String,
        val place: String?)
    : Runnable {
    override fun run() {
        val point = NTPoint(lon.toDouble(), lat.toDouble())
        val param = NTIdentifyParameter(point)
        presenter.view.dialogHandler(false, 4, false)
        presenter.view.showIdenProgressBar()
        val graphicPoint = Point(lon.toDouble(), lat.toDouble(), SpatialReferences.getWgs84())
        presenter.zoomMore(graphicPoint, 2256.994353)
        NTIdentifyService.executeAsync(param, IdenCustomNameListener(this, point))

    }

}
