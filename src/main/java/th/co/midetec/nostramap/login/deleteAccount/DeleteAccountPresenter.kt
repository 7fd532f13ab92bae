/*
 * Handles account deletion and logout for a signed-in user, taking its data from the stored
 * profile preferences and reporting back through the view. checkEmail compares the typed email
 * with the stored profile email, then either tells the view to call the delete service or shows a
 * failure dialog. deleteAccount builds the delete request from the stored profile, device id and
 * language. It runs an SSL preload before sending the request. confirmLogout wipes local user
 * data, signs out of Facebook and Google, and closes the view.
 */
package th.co.midetec.nostramap.login.deleteAccount

import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.api.GoogleApiClient
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.ServiceListener
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.model.repository.resource.GoogleApi

class DeleteAccountPresenter(private val view: DeleteAccountContract.View,
                             private val profilePref: ProfilePreferrence,
                             val services: Services, private val resources: AndroidResources,
                             val localRopo: LocalRepository,googleApi: GoogleApi):
                DeleteAccountContract.Presenter {

    override fun start() {
    }

    override fun stop() {
    }

    private lateinit var googleApiClient:GoogleApiClient
    /**
     * Registers this presenter with the view when it is built, so the view can call back. It also
     * fetches the Google client once; confirmLogout later uses it.
     */
    init {

        this.view.setPresenter(this)
        this.googleApiClient = googleApi.getGoogleApi()

    }

    companion object {
        private const val USER_PROFILE = "user"
        private const val PROFILE_EMAIL = "profileemail"
    }




    /**
     * The comparison is an exact string match, so a different case or extra spaces send the user
     * to the failure dialog.
     */
    override fun checkEmail(edtEmail:String) {
        if (profilePref.getUserPref(PROFILE_EMAIL,"") == edtEmail) {
            view.callServiceDeleteAccount()
        }else {
            view.showDeleteFailDialog()
        }
    }

    override fun deleteAccount(lang: String,onSuccessListener: () -> Unit, onFailureListener: (Throwable) -> Unit) {

        val profileStr = profilePref.getUserPref(USER_PROFILE, "")
        // When no profile JSON is stored, the method returns without calling either listener.
        if (!profileStr.isNullOrEmpty()) {

            // The parsed Profile supplies regid, which is sent as the user identifier together
            // with this device's id and the language.
            val profile = Gson().fromJson(profileStr, Profile::class.java)

            val userId = profile.regid
            val deviceid = resources.getDeviceId()
            val jsonParam = JSONObject()
            jsonParam.put("regid",userId)
            jsonParam.put("deviceid",deviceid)
            jsonParam.put("lang",lang)
            val url = ServiceUrl.baseCloudUrl

            services.preLoad(object : ServiceListener {

                // If the SSL preload fails, onFailureListener is called.
                override fun onSSLDone(isSuccess: Boolean) {
                    if (isSuccess) {
                        // The request runs on the IO scheduler and its callbacks run on the main
                        // thread. The onNext handler is empty. Only completion counts as success,
                        // and any error goes to onFailureListener.
                        services.loadService(jsonParam.toString(), url).deleteAccount()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({

                                }, { throwable ->
                                    onFailureListener(throwable)
                                },{
                                    // Local routes are cleared only after the server call
                                    // completes, and before the caller's success callback runs.
                                    localRopo.deleteAllRoute()
                                    onSuccessListener()
                                })
                    } else {
                        onFailureListener(Throwable("SSL preload failed"))
                    }
                }
            })
        }
    }

    /**
     * Clears stored user preferences and saved POIs, then logs out of Facebook. It signs out of
     * Google only when the client is connected, and finally closes the view.
     */
    override fun confirmLogout() {
        profilePref.clearUserPref()
        localRopo.deleteAllPoi()
        LoginManager.getInstance().logOut()
        if (googleApiClient.isConnected) {
            Auth.GoogleSignInApi.signOut(googleApiClient)
        }
        view.finish()
    }
}
