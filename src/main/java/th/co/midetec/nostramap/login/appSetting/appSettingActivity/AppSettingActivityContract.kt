/*
 * Pairs the settings screen's view callback with the presenter action that triggers it.
 */
package th.co.midetec.nostramap.login.appSetting.appSettingActivity

interface AppSettingActivityContract {
    interface SettingActivityView {
        fun initFragment()
    }

    interface SettingActivityAction {
        fun activityCreate()
    }
}
