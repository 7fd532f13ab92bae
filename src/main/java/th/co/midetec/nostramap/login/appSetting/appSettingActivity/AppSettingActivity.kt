/*
 * Hosts the settings fragment in the frameSetting container. onCreate inflates the layout and then
 * calls the presenter, which calls back into initFragment to attach the fragment.
 */
package th.co.midetec.nostramap.login.appSetting.appSettingActivity

import android.os.Bundle
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.login.appSetting.appSettingFragment.AppSettingFragment

class AppSettingActivity : AbsBaseActivity(), AppSettingActivityContract.SettingActivityView {

    /**
     * The presenter holds this activity as its view and is built when the activity is constructed.
     */
    private val settingPresenter = AppSettingActivityPresenter(this)



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_setting)
        settingPresenter.activityCreate()

    }

    override fun initFragment() {
        // A fragment is added only when the container is empty, so one restored after recreation
        // is kept rather than replaced.
        if (supportFragmentManager.findFragmentById(R.id.frameSetting) as AppSettingFragment? == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.frameSetting, AppSettingFragment.newInstance())
                    .commit()
        }

    }
}
