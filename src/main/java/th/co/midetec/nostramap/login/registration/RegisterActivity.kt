/*
 * Activity that shows the registration screen. It reuses or creates a RegisterFragment in
 * reg_container. It then builds a RegisterPresenter with that fragment as its view, together with
 * resources, services, permission, dialog and profile preference helpers all bound to this
 * activity.
 */
package th.co.midetec.nostramap.login.registration

import android.os.Bundle
import android.view.MenuItem

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.repository.permission.Permission
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.view.dialog.MyDialog

class RegisterActivity : AbsBaseActivity() {

    private val REQUEST_CODE_ASK_READ_PHONE_STATE_PERMISSIONS = 124
    private fun getFragment() : RegisterFragment{
        // After recreation the FragmentManager restores the fragment. Looking it up first avoids
        // adding a second copy.
        var fragment = supportFragmentManager.findFragmentById(R.id.reg_container) as RegisterFragment?
        if(fragment == null){
            fragment = RegisterFragment.newInstance()
            // commit() runs later, but the new instance is returned and used at once to build the
            // presenter.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.reg_container, fragment)
                    .commit()
        }
        return fragment
    }

    private lateinit var registerPresenter: RegisterPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        val fragment = getFragment()
        val resources = AndroidResources(this)
        val services = Services.getInstance(this)
        val permission = Permission(this, this)
        val dialog = MyDialog(this)
        val profilePref = ProfilePreferrence(this)
        // A new presenter is built on every onCreate, including after a configuration change.
        registerPresenter = RegisterPresenter(fragment, resources, services, permission, dialog, profilePref)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow acts the same as the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
