/*
 * Converts a pixel position on a MapView into a map point reprojected to WGS84, using the view's
 * own screen-to-map conversion.
 */
package th.co.midetec.nostramap.map

import com.esri.arcgisruntime.geometry.GeometryEngine
import com.esri.arcgisruntime.geometry.Point
import com.esri.arcgisruntime.geometry.SpatialReferences
import com.esri.arcgisruntime.mapping.view.MapView

class ScreenPointConverter {
    fun screenToLocation(x: Int, y: Int, view: MapView): Point{

        val point = view.screenToLocation(android.graphics.Point(x, y))
        // The point is reprojected into the WGS84 geographic reference. Projecting a point gives
        // back a point, which is why the cast works.
        val map = GeometryEngine.project(point, SpatialReferences.getWgs84())
        return map as Point
    }

    fun locationToScreen(x: Double, y: Double, view: MapView): Point{
        return Point(0.0, 0.0)
    }
}
