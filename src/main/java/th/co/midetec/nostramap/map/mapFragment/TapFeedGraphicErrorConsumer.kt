/*
 * Logs at debug level under tag "tapOnFeedGraphic", passing the Throwable so its stack trace is
 * also logged.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.util.Log

import io.reactivex.functions.Consumer

object TapFeedGraphicErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.d("tapOnFeedGraphic", t.message, t)
    }
}
