/*
 * RxJava error consumer that logs a stream failure's message and stack trace at debug level under
 * the openFeedByAction tag.
 */
package th.co.midetec.nostramap.map.mapActivity

import android.util.Log
import io.reactivex.functions.Consumer

internal object FeedErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.d("openFeedByAction", "message : " + throwable.message + " ", throwable)
    }
}
