/*
 * Decides which consent screen to show and, once the user accepts, posts the acceptance to the
 * cloud service and routes onward. Each public method branches on the source screen name passed in
 * by the view. acceptTermOnly sends the terms alone, while acceptPdpa sends the terms together
 * with the privacy policy. Both wait for services.preLoad to report success, then run the request
 * on the io scheduler and deliver results on the main thread. Every subscription joins one
 * CompositeDisposable that stop clears.
 */
package th.co.midetec.nostramap.pdpa

import com.facebook.login.LoginManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.AcceptData
import th.co.midetec.nostramap.model.AcceptTermsRequest
import th.co.midetec.nostramap.model.PdpaData
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class PdpaPresenter(val view: PdpaContract.View,
                    private val profilePref: ProfilePreferrence,
                    val services: Services,
                    private val resources: AndroidResources): PdpaContract.PdpdPresenter {

    /**
     * Preference key whose stored value, read with an empty default, marks a user profile already
     * saved on the device.
     */
    private final val USER_PROFILE : String = "user"

    /**
     * Holds every accept-request subscription so stop can cancel pending callbacks; clear leaves
     * the container usable for later requests.
     */
    private val disposables = CompositeDisposable()

    /**
     * A null or unmatched source falls to the else branch and shows the terms screen.
     */
    override fun setView(fromWhere: String?,terms: PdpaData?,privacyPolicy: PdpaData?) {
        when(fromWhere){
            "AboutActivity" -> {
                // From the about screen a non-null terms picks the terms view and a null terms
                // picks the privacy view, whatever privacyPolicy holds.
                if(terms != null){
                    view.setTermsForView()
                }else{
                    view.setPrivacyForView()
                }
            }else -> {
            view.setTerms()
        }
        }
    }

    override fun onClickAcceptTerms(fromWhere: String?,terms: PdpaData?,privacyPolicy: PdpaData?,regId:String?) {
        // isNullOrEmpty below treats a missing and a blank profile alike as no stored user.
        val userPref = profilePref.getUserPref(USER_PROFILE,"")
        // A stored user profile means the privacy policy must be shown as well
        when(fromWhere){
            "splash" -> {
                if(!userPref.isNullOrEmpty()){
                    view.setPrivacyPolicy(terms,privacyPolicy)
                    // On the splash path the Facebook session is logged out right after the
                    // privacy step is shown.
                    LoginManager.getInstance().logOut()
                }else{
                    // With no stored profile on the splash path, only the terms are accepted, and
                    // no registration id is sent.
                    acceptTermOnly(terms)
                }
            }
            "EmailLoginActivity" -> {
                if(!userPref.isNullOrEmpty()){
                    view.setPrivacyPolicy(terms,privacyPolicy)
                }else{
                    // A fresh email login with no stored profile accepts both documents at once
                    // and skips the separate privacy screen.
                    acceptPdpa(terms,privacyPolicy,regId)
                }
            }else -> {
            // Any other source, including null, moves to the privacy policy step without sending
            // anything yet.
            view.setPrivacyPolicy(terms,privacyPolicy)
        }
        }
    }

    override fun onClickPrivacyPolicy(fromWhere: String?,terms: PdpaData?,privacyPolicy: PdpaData?,regId:String?) {
        // The register flow only opens main here; nothing is posted from this screen for that
        // source.
        if(fromWhere == "RegisterFragment") {
            view.navigateToMain()
        }else{
            acceptPdpa(terms,privacyPolicy,regId)
        }
    }

    private fun acceptTermOnly(terms: PdpaData?) {
        val deviceId = resources.getDeviceId()
        // The integer list always holds the single value 1; a null terms yields a null version and
        // type.
        val data: AcceptData = AcceptData(terms?.version,terms?.termType, arrayListOf<Int>(1))
        val param: String = AcceptTermsRequest(null,deviceId, arrayListOf(data)).toJson()
        val subscribeUrl : String = ServiceUrl.getBaseCloudUrl()
        services.preLoad (object : ServiceListener{
            override fun onSSLDone(result: Boolean) {
                // When result is false no request is made and no navigation happens, so the view
                // stays as it is.
                if(result) {
                    disposables.add(services.loadService(param, subscribeUrl).acceptTerms().
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(
                                    object : Consumer<String> {
                                        // The response body is not used; routing waits for
                                        // completion.
                                        override fun accept(t: String) {
                                        }
                                    }, object : Consumer<Throwable> {
                                // An error routes exactly as completion does: splash goes to the
                                // map and any other source goes to main.
                                override fun accept(e: Throwable) {
                                    if(view.getFromWhere() == "splash") {
                                        view.navigateToMap()
                                    }else{
                                        view.navigateToMain()
                                    }
                                }
                            }, object : Action {
                                override fun run() {
                                    if(view.getFromWhere() == "splash"){
                                        view.navigateToMap()
                                    }else{
                                        view.navigateToMain()
                                    }
                                }
                            }))
                }
            }

        })
    }

    private fun acceptPdpa(terms: PdpaData?, privacyPolicy: PdpaData?,regId:String?) {
        // Receives the last string emitted by the accept call; if the call completes without
        // emitting, main is opened with an empty string rather than null.
        var user : String = ""
        val deviceId = resources.getDeviceId()
        val data: AcceptData = AcceptData(terms?.version,terms?.termType, arrayListOf<Int>(1))
        val data2: AcceptData = AcceptData(privacyPolicy?.version,privacyPolicy?.termType, arrayListOf<Int>(1))
        // The request lists terms first and the privacy policy second, tagged with regId and the
        // device id.
        val param: String = AcceptTermsRequest(regId,deviceId, arrayListOf(data,data2)).toJson()

        val subscribeUrl : String = ServiceUrl.getBaseCloudUrl()
        services.preLoad (object : ServiceListener{
            override fun onSSLDone(result: Boolean) {
                if(result) {
                    disposables.add(services.loadService(param, subscribeUrl).acceptTerms().
                            subscribeOn(Schedulers.io()).
                            observeOn(AndroidSchedulers.mainThread()).
                            subscribe(
                                    object : Consumer<String> {
                                        override fun accept(t: String) {
                                            user = t
                                        }
                                    }, object : Consumer<Throwable> {
                                // Unlike acceptTermOnly, a failure here closes the screen with no
                                // navigation.
                                override fun accept(e: Throwable) {
                                    view.finish()
                                }
                            }, object : Action {
                                override fun run() {
                                    if (view.getFromWhere() == "splash") {
                                        view.navigateToMap()
                                    } else {
                                        // Passes the response string as the uid argument of
                                        // navigateToMain.
                                        view.navigateToMain(user)
                                    }
                                }
                            }))
                }
            }

        })
    }

    /**
     * Nothing starts here; requests begin only from the click handlers.
     */
    override fun start() {
    }

    override fun stop() {
        // Disposes pending accept calls so their callbacks no longer reach the view after stop.
        disposables.clear()
    }

}
