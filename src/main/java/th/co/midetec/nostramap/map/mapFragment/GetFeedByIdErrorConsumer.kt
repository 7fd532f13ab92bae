package th.co.midetec.nostramap.map.mapFragment

import android.util.Log
import io.reactivex.functions.Consumer

/**
 * on get feed by id error handler
 */
object GetFeedByIdErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {

        // Logs at debug level with the stack trace. Nothing is shown to the user.
        Log.d("tapOnFeedGraphic", error.message, error)
    }
}
