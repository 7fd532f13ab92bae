/*
 * Restores the cached user profile from preferences and pushes it to the view on each start.
 * Construction registers the presenter with its view. The profile JSON and its picture URL are
 * stored under separate keys, and the URL is merged into the parsed object before display.
 */
package th.co.midetec.nostramap.login.mainProfile

import com.google.gson.Gson

import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class ProfilePresenter(
    private val view: ProfileContract.View,
    private val profilePref: ProfilePreferrence,
    private val resources: AndroidResources,
    private val services: Services
) : ProfileContract.Presenter {

    init {
        view.setPresenter(this)
    }

    private val USER_PROFILE: String = "user"
    private val PROFILE_PICTURE_URL: String = "profilepictureurl"


    override fun start() {
        val json = profilePref.getUserPref(USER_PROFILE, "")
        val url = profilePref.getUserPref(PROFILE_PICTURE_URL, "")
        // With no stored JSON nothing is shown, so the layout keeps its defaults.
        if (!json.isNullOrEmpty()) {
            val profile = Gson().fromJson<Profile>(json, Profile::class.java)
            profile.picture_url = url ?: ""
            view.showProfile(profile)
        }
    }

    override fun stop() {
    }
}
