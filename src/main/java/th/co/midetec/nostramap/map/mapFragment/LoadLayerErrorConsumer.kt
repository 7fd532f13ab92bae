/*
 * Logs a failed layer load's message at info level; toString turns a null message into text.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.util.Log
import io.reactivex.functions.Consumer

object LoadLayerErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.i("feedidlayer", t.message.toString())

    }

}
