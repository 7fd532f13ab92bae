/*
 * Reads and writes the app-setting choices through SettingSharedPre and pushes them to the
 * settings view: the display language, the map language, the notification switch and the sync
 * mode. viewCreated must run first. It sets the device-derived localeLng, which the read methods
 * and both language toggles fall back on. Click handlers store the new value, refresh the view
 * where needed and report the change through the view's logging call.
 */
package th.co.midetec.nostramap.login.appSetting.appSettingFragment

import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.util.Locale
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre

class AppSettingFragmentPresenter(private val appSettingView: AppSettingFragmentContract.AppSettingView,
                                  private val settingShared : SettingSharedPre)
    : AppSettingFragmentContract.AppSettingAction {

    /**
     * Holds only "th" or "en". Because it is lateinit, reading it before viewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var localeLng :String

    override fun viewCreated() {
        appSettingView.initToolbar()

        val local =Locale.getDefault(). language
        // Any device language other than Thai is treated as English, and the JVM default locale is
        // forced to match, so "ja" becomes "en".
        localeLng =if (local == "th"){
            "th"
        }else{
            Locale.setDefault(Locale("en"))
            "en"
        }
        readBtnDisplay()
        readBtnMapLocale()
        readNotification()
        readSyncBtn()

    }

    override fun readBtnDisplay() {
        val textButtonDisplay = settingShared.readString(R.string.key_language)
        // An empty stored value means no display language was chosen yet, so the device-derived
        // one is shown and nothing is written.
        if (textButtonDisplay.isNotEmpty()){
            appSettingView.setTextDisplayLanguage(textButtonDisplay.toUpperCase())
        }else{
            appSettingView.setTextDisplayLanguage(localeLng.toUpperCase())
        }
    }

    override fun readBtnMapLocale() {
        val textButtonMap = settingShared.readString(R.string.key_map_locale)
        if (textButtonMap.isNotEmpty()){
            appSettingView.setTextMapDisplayLanguage(textButtonMap.toUpperCase())
        }else{
            // A missing map locale, unlike the display language, is saved on first read, so later
            // toggles start from it.
            settingShared.writeString(R.string.key_map_locale,localeLng)
            appSettingView.setTextMapDisplayLanguage(localeLng.toUpperCase())
        }
    }

    override fun readNotification() {
        // Notifications default to true when nothing is stored.
        val notification = settingShared.readBool(R.string.key_notification,true)
        appSettingView.setSwitchNotification(notification)
    }

    override fun readSyncBtn() {
        // Sync also defaults to true, which shows wifi_and_data; a stored false shows wifi_only.
        val sync = settingShared.readBool(R.string.key_wifi_data,true)
        if (sync)
            appSettingView.setBtnSync(R.string.wifi_and_data)
        else
            appSettingView.setBtnSync(R.string.wifi_only)
    }

    override fun switchNotificationChange(select: Boolean) {
        settingShared.writeBool(R.string.key_notification,select)
    }

    override fun btnDisplayClick() {

        // The target is the opposite of the device-derived localeLng rather than of the stored
        // choice: "en" gives "th", and anything else gives "en".
        val lang=  when(localeLng) {
            "en" -> "th"
            else -> "en"

        }
        val config = Configuration()
        val localeDisplay =  Locale(lang)
        Locale.setDefault(localeDisplay)
        when {
            // API 24 and later take a LocaleList; older versions accept only a single locale.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                val localeList = LocaleList(localeDisplay)
                LocaleList.setDefault(localeList)
                config.setLocales(localeList)
            }
            else -> config.setLocale(localeDisplay)
        }
        appSettingView.updateConfig(config)

        settingShared.writeString(R.string.key_language,lang)

        appSettingView.logging("Lang",lang.toUpperCase(),"Language")
    }


    override fun btnMapDisplayClick() {
        var oldLng = settingShared.readString(R.string.key_map_locale)
        if (oldLng.isEmpty()) oldLng = localeLng
        // The toggle starts from the stored map locale, or from localeLng if none is stored: "th"
        // gives "en", and anything else gives "th".
        val newLng = when (oldLng){
            "th" -> "en"
            else -> "th"
        }
        appSettingView.setTextMapDisplayLanguage(newLng.toUpperCase())
        settingShared.writeString(R.string.key_map_locale,newLng)

        appSettingView.logging("mapLanguage",oldLng,"Language")


    }

    override fun backClick() {
        appSettingView.requestFinish()
    }

    override fun wifiDataSyncClick() {
        appSettingView.showDialogSync()
    }

    override fun clearRecentSearchClick() {
        appSettingView.showDialogClearRecentSearch()
    }


    override fun wifiOnlyClick() {
        settingShared.writeBool(R.string.key_wifi_data,false)
        // Re-reading right after the write keeps the button label in step with the stored flag.
        readSyncBtn()
        appSettingView.logging("Sync","NULL","Sync")
    }

    override fun wifiAndDataClick() {
        settingShared.writeBool(R.string.key_wifi_data,true)
        readSyncBtn()
        appSettingView.logging("Sync","NULL","Sync")

    }

    override fun confirmClearRecentSearch() {
        appSettingView.clearSearch()
        appSettingView.logging("DelHis","NULL","deleteHistory")

    }
}
