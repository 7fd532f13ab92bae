/*
 * Shows the app settings screen as a passive view driven by a presenter. The presenter is built in
 * onCreateView, and the card clicks, switch changes and dialog buttons are forwarded to it. The
 * presenter calls back through the view methods to fill texts, open bottom dialogs, clear saved
 * searches, apply a new configuration, finish the activity or send logs. Labels and the toolbar
 * are set again on each onResume, so a recreated activity shows strings for its current
 * configuration.
 */
package th.co.midetec.nostramap.login.appSetting.appSettingFragment

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.login.appSetting.SettingSharedPre
import th.co.midetec.nostramap.search.SearchPreference

class AppSettingFragment : AbsBaseFragment(), AppSettingFragmentContract.AppSettingView {

    /**
     * Assigned in onCreateView, before any view callback, so every listener and view method below
     * may use it; touching it before onCreateView throws.
     */
    private lateinit var appSettingPresenter: AppSettingFragmentContract.AppSettingAction

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The presenter gets this fragment as its view plus a settings store built from the
        // fragment's context, so a context must already be attached here.
        appSettingPresenter = AppSettingFragmentPresenter(
            this, SettingSharedPre(requireContext())
        )
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached only after this call, so any state the presenter pushes to the
        // switch during viewCreated does not reach switchNotificationChange; later
        // setSwitchNotification calls do fire it.
        appSettingPresenter.viewCreated()
        requireView().findViewById<CardView>(R.id.btnWifiData).setOnClickListener { appSettingPresenter.wifiDataSyncClick() }
        requireView().findViewById<CardView>(R.id.btnClearRecent).setOnClickListener { appSettingPresenter.clearRecentSearchClick() }
        requireView().findViewById<CardView>(R.id.btnDisplay).setOnClickListener { appSettingPresenter.btnDisplayClick() }
        requireView().findViewById<CardView>(R.id.btnMapDisplay).setOnClickListener { appSettingPresenter.btnMapDisplayClick() }
        requireView().findViewById<SwitchCompat>(R.id.switchNotification)
            .setOnCheckedChangeListener { _, isChecked ->
                appSettingPresenter.switchNotificationChange(
                    isChecked
                )
            }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just once, so texts rebuilt after updateConfig recreates the
        // activity pick up the new resources.
        setDefaultText()
    }

    private fun setDefaultText() {
        requireView().findViewById<TextView>(R.id.textDisplay).apply {
            text = contextWrapper.getStringResource(R.string.display_language)
        }
        requireView().findViewById<TextView>(R.id.textMapDisplay).apply {
            text = contextWrapper.getStringResource(R.string.map_display_language)
        }
        requireView().findViewById<TextView>(R.id.textNotification).apply {
            text = contextWrapper.getStringResource(R.string.notification)
        }
        requireView().findViewById<TextView>(R.id.textSync).apply {
            text = contextWrapper.getStringResource(R.string.how_to_sync)
        }
        requireView().findViewById<TextView>(R.id.textClearSearch).apply {
            text = contextWrapper.getStringResource(R.string.clear_recent_search)
        }
        // The presenter answers through setBtnSync, which fills textWifiData with the chosen sync
        // mode label.
        appSettingPresenter.readSyncBtn()
        requireView().findViewById<TextView>(R.id.textClearRecent).apply {
            text = contextWrapper.getStringResource(R.string.clear)
        }
        // The toolbar is set up again on every resume, which also re-registers the back navigation
        // listener.
        initToolbar()
    }

    override fun initToolbar() {
        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar_setting_fm))
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        actionBar?.title = contextWrapper.getStringResource(R.string.app_setting_title)
        // setPadding takes raw pixels, so 16 and 50 are not scaled to screen density.
        requireView().findViewById<Toolbar>(R.id.toolbar_setting_fm).setPadding(0, 16, 0, 50)
        requireView().findViewById<Toolbar>(R.id.toolbar_setting_fm).setTitleTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.text_profile_color
            )
        )

        requireView().findViewById<Toolbar>(R.id.toolbar_setting_fm).setNavigationOnClickListener {
            appSettingPresenter.backClick()
        }
    }

    override fun getStringResource(res: Int): String {
        return getString(res)
    }

    override fun updateConfig(conf: Configuration) {
        // Updates the application context's resources with the new configuration, then recreates
        // the activity so views inflate again under it; recreate is skipped silently if the
        // fragment is detached.
        requireContext().applicationContext.resources.updateConfiguration(
            conf,
            context?.resources?.displayMetrics
        )
        activity?.recreate()
    }

    override fun setTextDisplayLanguage(lng: String) {
        requireView().findViewById<TextView>(R.id.textDisplayLanguage).apply { text = lng }
    }

    override fun setTextMapDisplayLanguage(lng: String) {
        requireView().findViewById<TextView>(R.id.textMapDisplayLanguage).apply { text = lng }
    }

    override fun setSwitchNotification(select: Boolean) {
        requireView().findViewById<SwitchCompat>(R.id.switchNotification).apply { isChecked = select }
    }

    override fun setBtnSync(res: Int) {
        requireView().findViewById<TextView>(R.id.textWifiData).apply {
            // res is a string resource id chosen by the presenter, resolved through the fragment's
            // own resources.
            this.text = this@AppSettingFragment.resources.getString(res)
        }
    }

    override fun showDialogSync() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_sync)

        // Each option reports to the presenter first and then dismisses the dialog, so the
        // presenter's handling runs while the dialog is still showing.
        dialog.findViewById<ConstraintLayout>(R.id.btnWiFiOnly).setOnClickListener {
            appSettingPresenter.wifiOnlyClick()
            dialog.dismiss()
        }

        dialog.findViewById<ConstraintLayout>(R.id.btnWiFiAndData).setOnClickListener {
            appSettingPresenter.wifiAndDataClick()
            dialog.dismiss()
        }

        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.transparent_rec_img
            )
        )
        val params = dialog.window?.attributes
        // Stretches the dialog to the full screen width and anchors it to the bottom edge; the !!
        // throws if the fragment has lost its context.
        params?.width = context?.resources!!.displayMetrics.widthPixels
        params?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = params

        dialog.show()
    }

    override fun showDialogClearRecentSearch() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_clear_search)

        dialog.findViewById<TextView>(R.id.textClearRecentSearch).apply {
            text = contextWrapper.getStringResource(R.string.clear_recent_search)
        }
        dialog.findViewById<TextView>(R.id.textCancelClearRecentSearch).apply {
            text = contextWrapper.getStringResource(R.string.btn_cancel)
        }

        // Only this button reaches the presenter; cancel and back just dismiss, so nothing is
        // cleared.
        dialog.findViewById<ConstraintLayout>(R.id.btnClearRecentSearch).setOnClickListener {
            appSettingPresenter.confirmClearRecentSearch()
            dialog.dismiss()
        }

        dialog.findViewById<ConstraintLayout>(R.id.btnCancelClearRecentSearch)
            .setOnClickListener { dialog.dismiss() }

        dialog.setCancelable(true)
        dialog.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.transparent_rec_img
            )
        )
        val params = dialog.window?.attributes
        params?.width = context?.resources!!.displayMetrics.widthPixels
        params?.gravity = Gravity.BOTTOM
        dialog.window?.attributes = params

        dialog.show()
    }

    override fun clearSearch() {
        // A new SearchPreference is built on each call; the presenter decides when this runs,
        // after the confirm button in the clear dialog.
        SearchPreference(requireContext()).clearSearchPref()
    }

    override fun requestFinish() {
        activity?.finish()
    }

    /**
     * Sends one settings event to two sinks: Firebase gets a bundle keyed "action" holding
     * firebaseKey, and the app log gets action, logValue and a timestamp.
     */
    override fun logging(action: String, logValue: String, firebaseKey: String) {
        val bundle = Bundle()
        bundle.putString("action", firebaseKey)
        // SETTINGS is used both as the Firebase event name and as the first field of the Logs
        // record.
        FirebaseLogging.logActivity(requireContext(), SETTINGS, bundle)

        // Whole seconds since the epoch; for example 1700000000123 ms divided by 1000 gives
        // 1700000000.
        val unixTime = System.currentTimeMillis() / 1000
        val log = Logs(
            SETTINGS, action, logValue, unixTime
        )
        AnalyticsApplication(requireContext()).sendLog(log)
    }


    companion object {
        private const val VIEW = "view"
        const val DISPLAY_LANG = "Lang"
        const val MAP_LANG = "mapLanguage"
        private const val SETTINGS = "Setting"
        const val SYNC = "Sync"
        const val DELETE_HISTORY = "deleteHistory"
        const val DELHIS = "DelHis"

        /**
         * Creates an instance without arguments; the presenter is built later in onCreateView.
         */
        fun newInstance() = AppSettingFragment()
    }
}
