/*
 * Holds the map's current location, which starts null, and a center point, which starts at (0, 0),
 * in one shared instance.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.content.Context

import com.esri.arcgisruntime.geometry.Point

class MapModel(private val context: Context) : MapModelSource {

    override var currentLocation: Point? = null
    override var centerPoint: Point = Point(0.0, 0.0)

    companion object {
        var INSTANCE: MapModel? = null

        // Double-checked lazy singleton bound to the application context
        fun newInstance(context: Context?): MapModel {
            return INSTANCE ?: synchronized(this) {
                // The context is only dereferenced when no instance exists yet. A null context
                // then throws NullPointerException; later calls ignore the argument.
                INSTANCE ?: MapModel(context!!.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
