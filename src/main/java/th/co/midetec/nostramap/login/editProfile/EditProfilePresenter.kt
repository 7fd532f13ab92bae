/*
 * Presenter for the profile edit screen: it fills the view from a profile cached as JSON in
 * preferences, sends edits to a remote service, then fetches the profile again and rewrites the
 * cache. The init block registers with the view and obtains the Google API client, start loads the
 * profile, registers as the dialog listener and connects, stop disconnects, and destroy clears
 * pending requests. The date picked in the dialog is stored in appConfig.date, which updateProfile
 * later reads, so whatever that field holds at update time is sent as the birthday.
 */
package th.co.midetec.nostramap.login.editProfile

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.api.GoogleApiClient
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import th.co.midetec.nostramap.AppConfig
import th.co.midetec.nostramap.extension.toBirthDayFormat
import th.co.midetec.nostramap.extension.toBirthDayShowFormat
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.FetchProfile
import th.co.midetec.nostramap.model.Login
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.Encoder
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.model.repository.resource.GoogleApi
import th.co.midetec.nostramap.view.dialog.MyDialog

class EditProfilePresenter(
    private val view: EditProfileContract.View,
    private val profilePref: ProfilePreferrence,
    private val dialog: MyDialog,
    private val resources: AndroidResources,
    private val services: Services,
    private val googleApi: GoogleApi
) : EditProfileContract.Presenter, MyDialog.OnDialogClickListener {

    /**
     * Preference keys: USER_PROFILE holds the whole profile as JSON, while the picture URL and
     * email are stored as separate plain strings.
     */
    private val USER_PROFILE = "user"
    private val PROFILE_PICTURE_URL = "profilepictureurl"
    private val PROFILE_EMAIL = "profileemail"
    private val appConfig = AppConfig()
    private val compositeDisposable = CompositeDisposable()
    private lateinit var googleApiClient:GoogleApiClient

    init {
        view.setPresenter(this)
        googleApiClient = googleApi.getGoogleApi()
    }

    override fun start() {
        services.preLoad(null)
        getUserProfile()
        dialog.setListener(this)
        googleApi.connect()
    }

    /**
     * Without a cached profile the screen has nothing to show, so it closes. The birthday is
     * converted to display form, and the picture URL and email are taken from their own keys
     * rather than from the JSON.
     */
    private fun getUserProfile() {
        val json = profilePref.getUserPref(USER_PROFILE, "")
        if (!json.isNullOrEmpty()) {
            val profile = Gson().fromJson(json, Profile::class.java)
            profile.birthday = profile.birthday.toBirthDayShowFormat()
            profile.picture_url = profilePref.getUserPref(PROFILE_PICTURE_URL, "") ?: ""
            val email = profilePref.getUserPref(PROFILE_EMAIL, "")
            view.showProfile(profile, email ?: "")
        } else {
            view.finish()
        }
    }


    /**
     * Returns the raw cached value, or null when no profile is stored.
     */
    override fun getUserGender(): String? {
        val json = profilePref.getUserPref(USER_PROFILE, "")
        return if (!json.isNullOrEmpty()) {
            val profile = Gson().fromJson(json, Profile::class.java)
            profile.gender
        } else {
            null
        }
    }

    /**
     * Returns the birthday in its stored format, not the display form that getUserProfile
     * produces.
     */
    override fun getUserBirthday(): String? {
        val json = profilePref.getUserPref(USER_PROFILE, "")
        return if (!json.isNullOrEmpty()) {
            val profile = Gson().fromJson(json, Profile::class.java)
            profile.birthday
        } else {
            null
        }
    }


    override fun stop() {
        googleApi.dissonnect()
    }

    override fun createDialog() {
        dialog.showDialog()
    }

    override fun createCalendar() {
        dialog.createCalendar()
        dialog.showDialog()

    }

    override fun onLogOut() {
        dialog.createConfirmLogoutDialog()
    }

    /**
     * Preferences are cleared before navigating away. Google sign-out is only attempted while the
     * client is connected.
     */
    override fun confirmLogout() {
        profilePref.clearUserPref()
        if (googleApiClient.isConnected) Auth.GoogleSignInApi.signOut(googleApiClient)
        view.naveToLogin()
        view.logoutSocial()


    }

    /**
     * Only the yyyy-MM-dd form is kept. The month is zero-based as Calendar.set expects, so (1990,
     * 0, 5) becomes "1990-01-05".
     */
    override fun onDateSelect(year: Int, month: Int, dayOfMonth: Int) {
        val df = SimpleDateFormat("dd-MMMM-yyyy", Locale("en"))
        val calendar = Calendar.getInstance()
        val d = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        calendar.set(year, month, dayOfMonth)
        val selectedDate = d.format(calendar.time)
        appConfig.date = selectedDate

    }

    override fun updateProfile(name: String, lastName: String, gender: String, email: String,
                               tel: String, bd: CharSequence) {

        view.showLoadingDialog()
        // The email is sent only when it differs from the stored one. An unchanged email is sent
        // as an empty string.
        val emailNew: String = if (email != profilePref.getUserPref(PROFILE_EMAIL, "")) {
            email
        } else {
            ""
        }

        val login = Login()
        // When getUserID returns empty, the MD5 of the entered email serves as regid.
        login.regid = resources.getUserID().ifEmpty { Encoder.createMD5(email) }
        login.first_name = name
        login.last_name = lastName
        login.gender = gender
        login.birthday = appConfig.date
        login.email = emailNew
        login.telephone_number = tel
        login.deviceid = resources.getDeviceId()
        login.accessedby = "Android"
        login.lat = 0.0
        login.lon = 0.0

        // Emitted items are ignored. On error only the loading dialog is hidden. On completion the
        // profile is fetched again and success is reported.
        val disposable = services.loadService(login.toEditProfile(), ServiceUrl.baseCloudUrl)
            .updateProfile().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({

            }, {
                view.hideDialog()
            }, {
                fetchProfile(login.regid!!)
                view.hideDialog()
                view.updateSuccess()
            })
        compositeDisposable.add(disposable)
    }

    private fun fetchProfile(regId: String) {
        val json = FetchProfile(regId).toJson()
        // Stored so that onFetchProfileSucceed can put the id back onto the parsed profile.
        appConfig.regID = regId

        var profile = ""
        val disposable = services.loadService(
            json,
            "https://api.example/Mobile/N5/cloudservice.svc/rest/"
        )
            .fetchProfile().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                // The body is kept here and parsed only on completion. Errors are ignored, so the
                // cached profile stays unchanged if the fetch fails.
                profile = it.string()
            }, {}, {
                onFetchProfileSucceed(profile)
            })
        compositeDisposable.add(disposable)

    }

    /**
     * Gender is normalised and the birthday is converted to storage format before the cache is
     * rewritten. getUserProfile then refreshes the view from that cache. This path calls
     * updateSuccess a second time after updateProfile.
     */
    private fun onFetchProfileSucceed(json: String) {
        val profile = Gson().fromJson(json, Profile::class.java)
        profile.regid = appConfig.regID
        profile.gender = specifyGender(profile.gender ?: "")
        profile.birthday = profile.birthday.toBirthDayFormat()

        profilePref.putUserProfile(PROFILE_EMAIL, profile.email)
        profilePref.putUserProfile(USER_PROFILE, profile.toJson())
        view.updateSuccess()
        getUserProfile()
        view.naveToViewProfile()
    }


    /**
     * The checks run in order and the first match wins: "woman" starts with "w" and gives
     * "Female", and "male" gives "Male". The Thai checks match on a contained character. Anything
     * else gives an empty string.
     */
    private fun specifyGender(gender: String): String {
        return when {
            gender.toLowerCase().startsWith("m") -> {
                "Male"
            }
            gender.toLowerCase().startsWith("f") -> {
                "Female"
            }
            gender.toLowerCase().startsWith("w") -> {
                "Female"
            }
            gender.toLowerCase().contains("ช") -> {
                "ชาย"
            }
            gender.toLowerCase().contains("ญ") -> {
                "หญิง"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * clear disposes pending requests but leaves the composite usable for later subscriptions.
     */
    override fun destroy() {
        compositeDisposable.clear()
    }


    /**
     * True when no profile is cached.
     */
    override fun checkAccountDelete(): Boolean {
        val profileString = profilePref.getUserPref(USER_PROFILE, "")
        return profileString.isNullOrEmpty()
    }

    /**
     * A missing or blank email shows the request dialog instead of opening account deletion.
     */
    override fun checkNotNullEmail() {
        val profile = profilePref.getUserPref(PROFILE_EMAIL, "")
        if (!profile.isNullOrBlank()) {
            view.naveToDeleteAccountActivity()
        } else
            view.showRequestEmailDialog()
    }

    /**
     * True when the stored email is missing or blank.
     */
    override fun checkUserEmail(): Boolean {
        val profile = profilePref.getUserPref(PROFILE_EMAIL, "")
        return profile.isNullOrBlank()
    }

    /**
     * Dialog listener callback that closes the screen.
     */
    override fun confirmed() {
        view.finish()
    }

    override fun confirmCancel() {
        dialog.createConfirmDialog()
    }

    /**
     * Public entry that shows the same confirm dialog as confirmCancel.
     */
    fun checkConFirmToBack() {
        this.confirmCancel()
    }
}
