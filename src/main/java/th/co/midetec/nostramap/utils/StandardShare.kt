/*
 * Builds a short link for sharing after first logging the share to analytics. callServiceShare
 * records the event through firebaseAnalytic, which fills a Bundle and a Logs record from the JSON
 * and passes both to logging. It then waits for Services.preLoad to call back before sending the
 * same JSON to one of two short-link endpoints chosen by the tag, and it reports the result only
 * through the callbacks, on the main thread.
 */
package th.co.midetec.nostramap.utils

import android.content.Context
import android.os.Bundle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services

class StandardShare {
    companion object {

        private const val SHARE = "Share"
        private const val SHARE_FEED = "SHARE_FEED"
        private const val SHARE_POI = "SHARE_POI"

        /**
         * shareTag picks the endpoint: SHARE_POI goes to baseInfoUrl through shortLink, and any
         * other tag goes to baseInfoUrlV5 through layerShortLink. Only one callback fires per
         * request, because an Rx stream ends with either an error or a completion.
         */
        fun callServiceShare(context: Context, shareTag: String, shortLinkParam: JSONObject, onSuccessListener: (shortUrl: String) -> Unit, onFailureListener: (throwable: Throwable) -> Unit) {

            firebaseAnalytic(context, shareTag, shortLinkParam)

            // Holds the shortUrl of the latest emitted item; each onNext overwrites it, and
            // onSuccessListener gets it only when the stream completes.
            var shareUrl:String = ""


            val services = Services(context)
            services.preLoad(object : ServiceListener {
                override fun onSSLDone(result: Boolean) {

                    if (shareTag == SHARE_POI) {
                        val baseUrl = ServiceUrl.baseInfoUrl
                        services.loadService(shortLinkParam.toString(), baseUrl).shortLink()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    shareUrl = it.shortUrl
                                }, {
                                    onFailureListener.invoke(it)
                                }, {
                                    onSuccessListener.invoke(shareUrl)
                                })
                    } else {
                        val baseShareFeed = ServiceUrl.baseInfoUrlV5

                        val json = shortLinkParam
                        val str = json.toString()

                        services.loadService(shortLinkParam.toString(), baseShareFeed).layerShortLink()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    shareUrl = it.shortUrl
                                }, {
                                    onFailureListener.invoke(it)
                                }, {
                                    onSuccessListener.invoke(shareUrl)
                                })
                    }

                }

            })

        }

        /**
         * The logged value comes from a different JSON key for each tag. For SHARE_POI, "name"
         * becomes nostraId and mapKey is blank; for any other tag, the lower-case "mapkey" becomes
         * mapKey and nostraId is blank. optString gives an empty string for a missing key, so the
         * bundle always carries both keys.
         */
        fun firebaseAnalytic(context: Context, shareTag: String, shortLinkParam: JSONObject) {
            val bundle: Bundle = Bundle()

            var nId = ""
            var mapKey = ""
            val logFunc = SHARE
            val value = if (shareTag == SHARE_POI) {
                nId = shortLinkParam.optString("name")
                bundle.putString("nostraId", nId)
                bundle.putString("mapKey", "")
                nId

            } else {
                mapKey = shortLinkParam.optString("mapkey")
                bundle.putString("nostraId", "")
                bundle.putString("mapKey", mapKey)
                mapKey
            }

            logging(context, logFunc, bundle, getLogs(value, logFunc))
        }


        private fun getLogs(value: String, share: String): Logs {
            var logs = Logs()
            logs.value = value
            logs.func = share

            return logs
        }

        /**
         * Sends the event to Firebase under logFunction, then stamps logs.dt in whole seconds
         * (1234567 ms becomes 1234) just before passing it to a new AnalyticsApplication.
         */
        private fun logging(context: Context, logFunction: String, bundle: Bundle, logs: Logs) {
            FirebaseLogging.logActivity(context, logFunction, bundle)
            logs.dt = System.currentTimeMillis() / 1000

            val controlLogService: AnalyticsApplication = AnalyticsApplication(context)
            controlLogService.sendLog(logs)
        }

    }
}
