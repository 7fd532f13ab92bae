/*
 * Makes the map touchable and starts POI observation. It then posts a VectorLoadDelayedRunnable,
 * which reads this runnable's presenter and vector layer, to run 2000 ms later.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.os.Handler

import com.esri.arcgisruntime.layers.ArcGISVectorTiledLayer

class VectorLoadRunnable(val presenter: MapPresenter , val vector : ArcGISVectorTiledLayer) : Runnable {
    override fun run() {
        presenter.view.setMapTouchable()
        presenter.observPoi()
        Handler().postDelayed(VectorLoadDelayedRunnable(this), 2000)
    }
}
