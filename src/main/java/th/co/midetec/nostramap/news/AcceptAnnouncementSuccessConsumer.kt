/*
 * Success handler for announcement acceptance; the response body is ignored.
 */
package th.co.midetec.nostramap.news

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

internal object AcceptAnnouncementSuccessConsumer : Consumer<ResponseBody> {

    override fun accept(response: ResponseBody?) {
    }

}
