/*
 * Logs any failure of an announcement acceptance request as an error, including its stack trace.
 */
package th.co.midetec.nostramap.news

import android.util.Log

import io.reactivex.functions.Consumer

internal object AcceptAnnouncementErrorConsumer : Consumer<Throwable> {

    override fun accept(it: Throwable?) {
        Log.e("acceptAnnouncement", "error", it)
    }

}
