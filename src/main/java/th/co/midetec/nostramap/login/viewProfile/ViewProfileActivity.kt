/*
 * Hosts the profile fragment and ties it to a presenter. onCreate sets the layout, finds or adds
 * the fragment, and builds ViewProfilePresenter from it and its helpers; the presenter's init then
 * registers itself on the fragment. The toolbar home button closes the activity.
 */
package th.co.midetec.nostramap.login.viewProfile

import android.os.Bundle
import android.view.MenuItem

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.resource.GoogleApi
import th.co.midetec.nostramap.view.dialog.MyDialog

class ViewProfileActivity : AbsBaseActivity() {
    private var presenter : ViewProfileContract.Presenter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_profile)

        // A new presenter is built on every onCreate, including after recreation, and it attaches
        // to whichever fragment getFragment returns.
        presenter = ViewProfilePresenter(
            view = getFragment(),
            userPref = ProfilePreferrence(this),
            googleApi = GoogleApi(this, this),
            dialog = MyDialog(this),
            localRopo = LocalRepository(this)
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // After finishing, the event still passes to the superclass.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * After recreation the manager already holds the fragment, so a new one is added only when
     * none is found. commit is asynchronous, but the instance is returned at once and gets its
     * presenter before it attaches.
     */
    private fun getFragment() : FragmentViewProfile {
        var fragment = supportFragmentManager.findFragmentById(R.id.view_profile_container) as FragmentViewProfile?
        if(fragment == null){
            fragment = FragmentViewProfile.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.view_profile_container, fragment).commit()
        }

        return fragment
    }
}
