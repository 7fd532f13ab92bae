/*
 * Fetches the terms-of-service and privacy documents from the cloud service and posts the user's
 * acceptance back. Each call first runs Services.preLoad. Only when onSSLDone reports true does it
 * build the request with loadService against the base cloud URL. It subscribes on the io scheduler
 * and delivers callbacks on the Android main thread. If onSSLDone reports false, no callback
 * fires. Subscriptions from getTermOfService are held in compositeDisposable so that dispose can
 * cancel them.
 */
package th.co.midetec.nostramap.model.repository.remote

import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import th.co.midetec.nostramap.model.AcceptData
import th.co.midetec.nostramap.model.AcceptTermsRequest
import th.co.midetec.nostramap.model.PdpaData
import java.util.Locale

class PDPARepository constructor(private var services: Services) {
    val compositeDisposable = CompositeDisposable()


    /**
     * Once disposed, a CompositeDisposable disposes anything added to it at once, so later
     * getTermOfService calls on this instance are cancelled as soon as they subscribe.
     */
    fun dispose() = compositeDisposable.dispose()


    fun getTermOfService(
        deviceId: String? =  null,
        regId: String? =  null,
        onSuccess: (ArrayList<PdpaData>) -> Unit,
        onFail: (() -> Unit)? = null
    ) {

        // The default locale's ISO language code, such as "th" or "en", tells the server which
        // translation to return.
        val language = Locale.getDefault().language
        val jsonParam = JSONObject().apply {
            // regid is written only when given; org.json drops a key whose value is null, so
            // deviceid is also left out when null.
            regId?.also {
                put("regid", it)
            }
            put("deviceid", deviceId)
            put("language", language)
        }

        val url = ServiceUrl.getBaseCloudUrl()
        // A fresh list per call gathers every emission, because results reach onSuccess only in
        // the completion callback.
        val response = ArrayList<PdpaData>()

        services.preLoad(object : ServiceListener {
            override fun onSSLDone(result: Boolean) {
                if (result) {
                    val param = jsonParam.toString()
                    // terms are collected from each emission and delivered once the stream completes
                    val disposable = services.loadService(param, url).getTerms()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {
                                if (!it.isNullOrEmpty()) response.addAll(it)
                            }, {
                                onFail?.invoke()
                            }, {
                                // A stream that completes without any non-empty emission counts as
                                // a failure, not as an empty success.
                                if (response.isEmpty()) {
                                    onFail?.invoke()
                                    Log.i("pdpa", "no data, param: $jsonParam")
                                } else {
                                    onSuccess(response)
                                }
                            })

                    compositeDisposable.add(disposable)
                }
            }

        })
    }

    fun acceptPdpa(
        terms: PdpaData?,
        privacyPolicy: PdpaData?,
        regId: String,
        deviceId: String,
        onFail: () -> Unit,
        onSuccess: () -> Unit
    ) {
        // Each document becomes one acceptance entry carrying its version, type and a single 1; a
        // null document yields null version and type.
        val acceptTerms = AcceptData(
            terms?.version,
            terms?.termType,
            arrayListOf(1)
        )
        val acceptPrivacy = AcceptData(
            privacyPolicy?.version,
            privacyPolicy?.termType,
            arrayListOf(1)
        )
        val param = AcceptTermsRequest(
            regId,
            deviceId,
            arrayListOf(acceptTerms, acceptPrivacy)
        ).toJson()

        val url = ServiceUrl.getBaseCloudUrl()

        services.preLoad(object : ServiceListener {
            override fun onSSLDone(result: Boolean) {
                if (result) {
                    services.loadService(param, url).acceptTerms()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            {

                            }, {
                                onFail()
                            }, {
                                onSuccess()
                            })
                }
            }
        })
    }
}
