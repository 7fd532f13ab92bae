/*
 * Logs the error message at info level under tag "reload", or empty if null.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.util.Log

import io.reactivex.functions.Consumer

object ReloadErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.i("reload", t.message?:"")
    }
}
