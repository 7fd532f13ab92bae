/*
 * Forwards activity creation straight to the view's fragment setup and keeps no state of its own.
 */
package th.co.midetec.nostramap.login.appSetting.appSettingActivity

class AppSettingActivityPresenter(private val settingView: AppSettingActivityContract.SettingActivityView) : AppSettingActivityContract.SettingActivityAction {
    override fun activityCreate() {
        settingView.initFragment()
    }
}
