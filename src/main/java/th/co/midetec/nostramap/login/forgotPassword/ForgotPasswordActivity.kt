/*
 * Hosts the forgot-password screen. On creation it inflates its layout, finds or adds the fragment
 * in its container, and builds a presenter from that fragment, Android resources and the shared
 * Services instance. The presenter registers itself on the fragment in its own constructor, so the
 * activity keeps no reference to it. A tap on the toolbar home button goes back.
 */
package th.co.midetec.nostramap.login.forgotPassword

import android.os.Bundle
import android.view.MenuItem

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class ForgotPasswordActivity : AbsBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        init()
    }
    private fun init(){
        ForgotPasswordPresenter(getFragment(), AndroidResources(this), Services.getInstance(this))
    }
    private fun getFragment() : ForgotPasswordFragment{
        // After recreation the fragment manager has already restored the fragment, so it is
        // reused. Only when none is found is a new one created and committed, which keeps a second
        // copy from stacking in the container.
        return supportFragmentManager.findFragmentById(R.id.containner_forgot_password) as ForgotPasswordFragment? ?: let {
            var fm = ForgotPasswordFragment.newInstance()
            supportFragmentManager.beginTransaction().replace(R.id.containner_forgot_password, fm).commit()
            fm
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home ){
            super.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
