/*
 * Logs only the message of a failed announcement fetch, using an empty string when the message is
 * null.
 */
package th.co.midetec.nostramap.news

import android.util.Log

import io.reactivex.functions.Consumer

object FetchAnnouncementErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        Log.d("ServiceError", throwable.message ?: "")
    }

}
