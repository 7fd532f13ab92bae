/*
 * Makes the map touchable and starts POI observation. It then posts LoadMapLevelsRunnable, given
 * this runnable, to run 2000 ms later.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.os.Handler

import com.esri.arcgisruntime.layers.ArcGISTiledLayer

class TiledLoadRunnable (val presenter: MapPresenter ,
                         val tiled : ArcGISTiledLayer) : Runnable {

    override fun run() {
        presenter.view.setMapTouchable()
        presenter.observPoi()
        Handler().postDelayed(LoadMapLevelsRunnable(this), 2000)
    }
}
