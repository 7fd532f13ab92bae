/*
 * Logs the message of an identify-by-id failure at info level, nothing more.
 */
package th.co.midetec.nostramap.map.mapFragment

import android.util.Log
import io.reactivex.functions.Consumer

object IdenByNostraIdErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Log.i("idenByPlace", "error: " + t.message)
    }

}
