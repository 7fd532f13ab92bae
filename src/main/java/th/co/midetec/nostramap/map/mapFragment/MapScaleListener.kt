/*
 * On each map scale change, asks the fragment's handler, when present, to run the given runnable
 * after a 200 ms delay, posting it wrapped in a MapScaleRunnable.
 */
package th.co.midetec.nostramap.map.mapFragment

import com.esri.arcgisruntime.mapping.view.MapScaleChangedEvent
import com.esri.arcgisruntime.mapping.view.MapScaleChangedListener

internal class MapScaleListener(private val fragment: MapFragment,
                                internal val runnable:Runnable): MapScaleChangedListener {
    override fun mapScaleChanged(event: MapScaleChangedEvent?) {
        fragment.handler?.removeCallbacks(runnable)
        fragment.handler?.postDelayed(MapScaleRunnable(this), 200)
    }
}
