/*
 * When deleting a saved route fails, this only logs the error with its stack trace and does not
 * rethrow.
 */
package th.co.midetec.nostramap.routing

import android.util.Log
import io.reactivex.functions.Consumer

internal object DeleteRouteErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("DeleteRouteError", "Failed to delete saved route", e)
    }
}
