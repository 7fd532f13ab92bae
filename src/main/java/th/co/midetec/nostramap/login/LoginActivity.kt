/*
 * Runs the account screen's sign-in flows and sends each one through the PDPA consent screen.
 * Email login calls LoginViewModel.callLogin at once. Facebook and Google sign-in instead keep a
 * pending Login in viewModel.tempLogin and ask for the terms first. LiveData from the view model
 * drives the rest: pdpaData opens PdpaActivity, its OK result either fetches the profile (email)
 * or sends the pending login (social), and userProFile stores the profile and calls
 * onFetchSucceed. regId carries the MD5-based user id across these steps. Facebook and Google
 * results reach their handlers only because onActivityResult passes them on.
 */
package th.co.midetec.nostramap.login

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.gson.Gson

import th.co.midetec.nostramap.AppConfig
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.login.forgotPassword.ForgotPasswordActivity
import th.co.midetec.nostramap.login.mainProfile.ProfileFragment
import th.co.midetec.nostramap.login.mainProfile.ProfilePresenter
import th.co.midetec.nostramap.login.menu.MenuListFragment
import th.co.midetec.nostramap.login.menu.MenuListPresenter
import th.co.midetec.nostramap.login.registration.RegisterActivity
import th.co.midetec.nostramap.model.Login
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.Encoder
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.pdpa.PdpaActivity

/**
 * Key of the stored profile JSON; showPage treats an empty or missing value under this key as
 * signed out.
 */
val USER_PROFILE = "user"

/**
 * The home screen of the account: the login form, or the profile once signed in, above the menu.
 * Started for result with the extra "track" (what the user was doing when asked to sign in); a
 * sign-in answers MapActivity with the result code of that track.
 */
class LoginActivity : AbsBaseActivity(), LoginFragment.LoginFragmentListener, LoginContract.LoginPresenter {

    private lateinit var viewModel: LoginViewModel
    /**
     * Set only while the login form is shown and null while the profile is shown, so failure
     * snackbars are dropped in that state.
     */
    private var loginView: LoginContract.LoginView? = null
    private val profilePref by lazy { ProfilePreferrence(this) }
    private val resource by lazy { AndroidResources(this) }
    /**
     * The Facebook callback registered in onCreate fires only when onActivityResult hands results
     * to this manager.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Null when the activity was opened by startIntent, which sends no "track" extra.
     */
    private var track: String? = null
    /**
     * Set from the email or social id before each login and read again when the PDPA result or the
     * profile comes back.
     */
    private var regId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        track = intent.getStringExtra(TRACK)
        val services = Services.getInstance(this)
        // The factory ignores modelClass and builds a LoginViewModel around the shared Services,
        // so only that class may be requested from this provider.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginViewModel(services) as T
        }).get(LoginViewModel::class.java)
        // Only a false result is handled here; success goes on through the pdpaData and
        // userProFile observers.
        viewModel.isLogInComplete.observe(this, Observer { if (!it) loginView?.showTSnackBar(getString(R.string.login_failed)) })
        // A null list means the terms could not be had. Otherwise entries 0 and 1 go out as terms
        // and privacy policy, and getOrNull passes null for any entry the list lacks.
        viewModel.pdpaData.observe(this, Observer { data ->
            if (data == null) {
                loginView?.showTSnackBar(getString(R.string.login_failed))
            } else {
                startActivityForResult(PdpaActivity.getStartIntent(this).apply {
                    // Echoed back by PdpaActivity and read in onActivityResult to choose between
                    // fetching the profile and sending the pending social login.
                    putExtra(PdpaActivity.FROM_WHERE, viewModel.currentLogInType)
                    putExtra(PdpaActivity.TERM, data.getOrNull(0))
                    putExtra(PdpaActivity.PRIVACY_POLICY, data.getOrNull(1))
                    putExtra(PdpaActivity.REG_ID, regId)
                }, PdpaActivity.GO_TO_PDPA)
            }
        })
        viewModel.userProFile.observe(this, Observer { json ->
            val profile = json?.let { Gson().fromJson(it, Profile::class.java) }
            if (profile == null) {
                loginView?.showTSnackBar(getString(R.string.login_failed))
            } else {
                // The fetched profile is stamped with the regId of this sign-in before being
                // stored.
                profile.regid = regId
                profilePref.putUserProfile(PROFILE_EMAIL, profile.email)
                profilePref.putUserProfile(PROFILE_PICTURE_URL, profile.picture_url)
                profilePref.putUserProfile(USER_PROFILE, profile.toJson())
                onFetchSucceed()
            }
        })
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // Facebook gives only the user id here, so the email and names are empty and regId
                // is built from the id.
                socialLogin(result.accessToken.userId, "", "", "", FACEBOOK)
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException) {
                loginView?.showTSnackBar(getString(R.string.login_failed))
            }
        })
        showPage()
        // Only the fragment is kept by the transaction; the MenuListPresenter object is not
        // referenced after construction.
        supportFragmentManager.beginTransaction().replace(R.id.menu_container, MenuListFragment.newInstance().also {
            MenuListPresenter(it, resource, services, RealmRepository(this), profilePref)
        }).commit()
    }

    /** The profile when one is stored, else the login form. */
    private fun showPage() {
        // getUserPref may return null or the default "", and both cases show the login form.
        val fragment = if (profilePref.getUserPref(USER_PROFILE, "").isNullOrEmpty()) {
            LoginFragment.newInstance().also { loginView = it; it.setPresenter(this) }
        } else {
            loginView = null
            ProfileFragment.newInstance().also { ProfilePresenter(it, profilePref, resource, Services.getInstance(this)) }
        }
        supportFragmentManager.beginTransaction().replace(R.id.login_container, fragment).commit()
    }

    /** Back from the profile screens: a log-out or a deleted account leaves the login form. */
    override fun onRestart() {
        super.onRestart()
        showPage()
    }

    override fun navigateForgetPassword() {
        startActivity(Intent(this, ForgotPasswordActivity::class.java))
    }

    override fun navRegister() {
        startActivity(Intent(this, RegisterActivity::class.java))
    }

    override fun checkPermission(requestCode: Int) {
        checkPermissionAndLogin(requestCode)
    }

    override fun initLoginByEmail(email: String, password: String) {
        // The same email always gives the same regId, for example when the profile is fetched
        // after PDPA.
        regId = Encoder.createMD5(email)
        val login = Login(regId, email, password, "", "email", email,
            deviceid = resource.getDeviceId(), ipaddress = resource.getIPAddress(), accessedby = ACCESSED_BY)
        viewModel.callLogin(login, PdpaActivity.LOGIN_EMAIL, regId, this, AppConfig())
    }

    override fun loginByFb() {
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("public_profile", "email"))
    }

    /**
     * Only 125 and 126 act; any other code does nothing.
     */
    override fun checkPermissionAndLogin(permissionCode: Int) {
        when (permissionCode) {
            FACEBOOK_CODE -> loginByFb()
            GOOGLE_CODE -> {
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
                // The chosen account comes back in onActivityResult under GOOGLE_SIGN_IN.
                startActivityForResult(GoogleSignIn.getClient(this, gso).signInIntent, GOOGLE_SIGN_IN)
            }
        }
    }

    override fun checkEmailLogIn(username: String, password: String) {
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(username).matches() || password.isEmpty()) {
            loginView?.showTSnackBar(getString(R.string.invalid_email))
        } else {
            // Goes out to the fragment, which hands it back to this activity's initLoginByEmail
            // through LoginFragmentListener.
            loginView?.initLoginByEmail(username, password)
        }
    }

    /** A social sign-in accepts the terms first; the login itself is sent on the PDPA screen's OK. */
    private fun socialLogin(id: String, email: String, firstName: String, lastName: String, type: String) {
        // With an empty email, as from Facebook, the id is hashed; a Google account with an email
        // hashes the email.
        regId = Encoder.createMD5(if (email.isEmpty()) id else email)
        // Held until the PDPA screen returns OK; until then nothing is sent to the login service.
        viewModel.tempLogin = Login(regId, email, "", id, type, email, firstName, lastName,
            deviceid = resource.getDeviceId(), ipaddress = resource.getIPAddress(), accessedby = ACCESSED_BY)
        viewModel.getTermOfService(resource.getDeviceId(), regId, PdpaActivity.LOGIN_SOCIAL)
    }

    override fun onFetchSucceed() {
        // Each known track answers with its own result code, for example "poi" sets 78 and the
        // activity finishes; any other track, including null, stays open and shows the profile.
        when (track) {
            "menu" -> setResult(79)
            "poi" -> setResult(78)
            "routing" -> setResult(81)
            "feed" -> setResult(80)
            else -> return showPage()
        }
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the Facebook manager, which reacts only to its own requests.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == GOOGLE_SIGN_IN -> GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener {
                socialLogin(it.id ?: "", it.email ?: "", it.givenName ?: "", it.familyName ?: "", GOOGLE)
            }
            // Only an OK from the PDPA screen continues; a cancel leaves the form as it was.
            requestCode == PdpaActivity.GO_TO_PDPA && resultCode == RESULT_OK ->
                when (data?.getStringExtra(PdpaActivity.FROM_WHERE)) {
                    // Email login was already sent before the PDPA screen, so only the profile
                    // remains to be fetched.
                    PdpaActivity.LOGIN_EMAIL -> viewModel.fetchProfile(regId)
                    // The social login is sent only now, with the UID_KEY extra returned by the
                    // PDPA screen.
                    PdpaActivity.LOGIN_SOCIAL -> viewModel.callLogin(viewModel.tempLogin, PdpaActivity.LOGIN_SOCIAL,
                        regId, this, AppConfig(), data?.getStringExtra(PdpaActivity.UID_KEY))
                }
        }
    }

    override fun onBackPressed() {
        // Only the feed track answers a back press with a code (77); other tracks leave the
        // default cancelled result.
        if (track == "feed") setResult(77)
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Releases the view model's subscriptions before the activity is torn down.
        viewModel.clearComposite()
        super.onDestroy()
    }

    override fun start() {
    }

    override fun stop() {
    }

    companion object {
        private const val TRACK = "track"
        private const val PROFILE_EMAIL = "profileemail"
        private const val PROFILE_PICTURE_URL = "profilepictureurl"
        private const val ACCESSED_BY = "A"
        private const val FACEBOOK = "facebook"
        private const val GOOGLE = "google"
        // The request codes LoginFragment gives its Facebook and Google buttons.
        private const val FACEBOOK_CODE = 125
        private const val GOOGLE_CODE = 126
        /**
         * Request code of the Google sign-in intent, matched in onActivityResult.
         */
        private const val GOOGLE_SIGN_IN = 9001

        /**
         * No track is passed, so a sign-in from here shows the profile in place rather than
         * finishing.
         */
        fun startIntent(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
