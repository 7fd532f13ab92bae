/*
 * Loads the stored user profile and drives logout for the profile screen. start reads the profile
 * JSON, connects Google and becomes the dialog listener; stop disconnects. A logout request only
 * opens a confirm dialog. Its confirmLogout callback clears preferences, deletes saved routes and
 * POIs, signs out of Facebook and of Google if connected, logs the event and finishes the view.
 */
package th.co.midetec.nostramap.login.viewProfile

import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.api.GoogleApiClient
import com.google.gson.Gson

import th.co.midetec.nostramap.extension.toBirthDayShowFormat
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.resource.GoogleApi
import th.co.midetec.nostramap.view.dialog.MyDialog

class ViewProfilePresenter(
    private val view: ViewProfileContract.View,
    private val userPref : ProfilePreferrence,
    private val googleApi: GoogleApi,
    private val dialog: MyDialog,
    private val localRopo : LocalRepository
    ) : ViewProfileContract.Presenter, MyDialog.OnDialogClickListener{

    /**
     * Preference keys read by getProfile.
     */
    private val USER_PROFILE = "user"
    private val PROFILE_PICTURE_URL = "profilepictureurl"
    private val PROFILE_EMAIL = "profileemail"
    /**
     * Fetched once in init. Connection is handled through googleApi, and confirmLogout checks this
     * client's isConnected.
     */
    private lateinit var googleApiClient : GoogleApiClient

    init {
        view.setPresenter(this)
        googleApiClient = googleApi.getGoogleApi()
    }

    override fun start() {
        getProfile()
        googleApi.connect()
        dialog.setListener(this)
    }

    override fun stop() {
        googleApi.dissonnect()
    }

    override fun onLogOut() {
        dialog.createConfirmLogoutDialog()
    }

    private fun getProfile() {
        val userProfile = userPref.getUserPref(USER_PROFILE, "")

        // With no stored profile the screen closes without showing anything.
        if(userProfile==null || userProfile.isEmpty()){
            view.finish()
        }else{
            val user = Gson().fromJson<Profile>(userProfile, Profile::class.java)

            val profilePictureUrl = userPref.getUserPref(PROFILE_PICTURE_URL, "")
            // A missing stored picture URL becomes an empty string.
            user.picture_url = profilePictureUrl ?: ""

            user.apply {
                // The birthday is reformatted for display before it reaches the view.
                user.birthday = user.birthday.toBirthDayShowFormat()
            }

            val userEmail = userPref.getUserPref(PROFILE_EMAIL, "")
            view.showProfile(user, userEmail?:"")
        }
    }


    override fun confirmLogout() {
        userPref.clearUserPref()
        localRopo.deleteAllRoute()
        localRopo.deleteAllPoi()
        LoginManager.getInstance().logOut()
        view.logging(LOGOUT)

        // Google sign-out is attempted only while the client is connected, which here is between
        // start and stop.
        if(googleApiClient.isConnected){
            Auth.GoogleSignInApi.signOut(googleApiClient)
        }

        view.finish()
    }

    /**
     * The dialog listener also requires these callbacks; this presenter does nothing on them.
     */
    override fun onDateSelect(year: Int, month: Int, dayOfMonth: Int) {
    }

    override fun confirmed() {

    }

    companion object{
        private const val LOGOUT = "logout"
    }
}
