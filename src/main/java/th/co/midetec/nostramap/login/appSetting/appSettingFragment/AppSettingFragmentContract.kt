/*
 * Defines the two halves of the settings screen's model-view-presenter split. The fragment
 * implements AppSettingView and reports user events through AppSettingAction, and the presenter
 * answers by calling the view methods.
 */
package th.co.midetec.nostramap.login.appSetting.appSettingFragment

import android.content.res.Configuration

interface AppSettingFragmentContract {
    /**
     * Calls from the view to the presenter: lifecycle hooks, click and switch handlers, and reads
     * of stored settings.
     */
    interface AppSettingAction {
        fun readBtnDisplay()
        fun readBtnMapLocale()
        fun readSyncBtn()
        fun readNotification()
        fun viewCreated()
        fun wifiDataSyncClick()
        fun clearRecentSearchClick()
        fun btnDisplayClick()
        fun btnMapDisplayClick()
        fun switchNotificationChange(select: Boolean)
        fun wifiOnlyClick()
        fun wifiAndDataClick()
        fun confirmClearRecentSearch()
        fun backClick()
    }

    /**
     * Calls from the presenter back to the screen; setBtnSync takes a string resource id, not
     * text.
     */
    interface AppSettingView {
        fun getStringResource(res: Int): String
        fun initToolbar()
        fun updateConfig(conf: Configuration)
        fun setTextDisplayLanguage(lng: String)
        fun setTextMapDisplayLanguage(lng: String)
        fun setSwitchNotification(select: Boolean)
        fun setBtnSync(res: Int)
        fun showDialogSync()
        fun showDialogClearRecentSearch()
        fun clearSearch()
        fun requestFinish()
        fun logging(action: String, logValue: String, firebaseKey: String)
    }
}
