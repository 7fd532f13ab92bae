/*
 * Makes the map touchable and starts POI observation. It then posts a DefaultLoadDelayedRunnable,
 * given this runnable, to run 2000 ms later.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.os.Handler

import com.esri.arcgisruntime.layers.ArcGISTiledLayer

class DefaultLoadRunnable(val presenter : MapPresenter, val defaultMap : ArcGISTiledLayer) : Runnable {

    override fun run() {
        presenter.view.setMapTouchable()
        presenter.observPoi()
        // The no-argument Handler binds to the calling thread's Looper, so the delayed step runs
        // on that same thread.
        Handler().postDelayed(DefaultLoadDelayedRunnable(this), 2000)
    }
}
