/*
 * Hosts the profile-editing fragment and creates the presenter, passing it that fragment as its
 * view along with preferences, dialog, resources, services and Google API helpers. When the screen
 * returns from a request made with DELETE_ACCOUNT, it asks the presenter to check whether the
 * account was deleted. Back presses go to the presenter instead of closing the screen directly.
 */
package th.co.midetec.nostramap.login.editProfile

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.model.repository.resource.GoogleApi
import th.co.midetec.nostramap.view.dialog.MyDialog

class EditProfileActivity :AbsBaseActivity() {

    /**
     * Assigned in onCreate. Until then, the safe calls in the callbacks do nothing.
     */
    private var presenter: EditProfilePresenter? = null

    companion object {
        /**
         * onActivityResult matches only this request code and ignores resultCode and data.
         */
        private const val DELETE_ACCOUNT = 4153
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_profile)

        val editProfileFragment = getFragment()
        presenter = EditProfilePresenter(
                editProfileFragment, ProfilePreferrence(this), MyDialog(this), AndroidResources(this),
                Services.getInstance(this), GoogleApi(this,this))

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The toolbar home button finishes the screen directly, bypassing the presenter's
            // back-confirmation check.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == DELETE_ACCOUNT) {
            presenter?.checkAccountDelete()
        }
    }

    private fun getFragment(): EditProfileFragment {

        // Reuses a fragment already in the container, for example after the activity is recreated,
        // so no second copy is added.
        var editProfileFragment = supportFragmentManager.findFragmentById(R.id.edit_profile_container) as EditProfileFragment?

        if (editProfileFragment == null) {
            editProfileFragment = EditProfileFragment.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.edit_profile_container,editProfileFragment).commit()
        }

        return editProfileFragment

    }

    /**
     * Super is not called, so back only closes the screen if the presenter decides to finish it.
     */
    override fun onBackPressed() {
        presenter?.checkConFirmToBack()
    }
}
