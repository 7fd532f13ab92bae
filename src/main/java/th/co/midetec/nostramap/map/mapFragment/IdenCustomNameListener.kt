/*
 * Handles the asynchronous identify reply started by IdenCustomNameRunnable and turns it into an
 * IdenResult for the presenter. On success the result is shown, pinned and used to load extra
 * content. On error the listener shows and pins a plain coordinate result at the queried point,
 * with fixed names and no extra content.
 */
package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import th.co.midetec.nostramap.model.IdenResult
import th.co.bridavio.ServiceRequestListener
import th.co.bridavio.common.NTPoint
import th.co.bridavio.query.poi.NTIdentifyResult

class IdenCustomNameListener(private val runnable: IdenCustomNameRunnable, private val ntPoint : NTPoint) : ServiceRequestListener<NTIdentifyResult>{
    override fun onResponse(result: NTIdentifyResult) {
        val idenResult = IdenResult().fromNtResult(result, Point(runnable.lon.toDouble(), runnable.lat.toDouble()))

        // A non-blank place from the runnable replaces both the English and local names; a null or
        // blank place keeps the names from the identify reply.
        if (!runnable.place.isNullOrBlank()) {
            idenResult.apply {
                name_E = runnable.place
                name_L = runnable.place
            }

        } else {
            idenResult.apply {
                name_E = name_E
                name_L = name_L
            }
        }
        // The pin uses the coordinates carried by the result, not the runnable's lon and lat
        // strings.
        val graphicPoint = Point(idenResult.lon, idenResult.lat, SpatialReferences.getWgs84())
        runnable.presenter.view.hideIdenProgressBar(idenResult, "", 5)
        runnable.presenter.preparePinGraphic(graphicPoint)
        runnable.presenter.loadExtraContent(idenResult, ntPoint)
    }

    override fun onError(errorMessage: String?, statusCode: Int) {
        val idenResult = IdenResult()
        idenResult.lat = ntPoint.y
        idenResult.lon = ntPoint.x
        idenResult.name_E = "Point"
        idenResult.name_L = "ค่าพิกัด"

        runnable.presenter.view.hideIdenProgressBar(idenResult, "", 6)
        runnable.presenter.preparePinGraphic(Point(idenResult.lon, idenResult.lat, SpatialReferences.getWgs84()))
    }
}
