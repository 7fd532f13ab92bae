/*
 * Shows terms of service and a privacy policy, passed in the launching Intent as PdpaData HTML, in
 * a web view and collects the user's consent. onCreate reads the extras and builds the presenter,
 * then shows terms first when present and otherwise the privacy policy; accept stays grey and
 * disabled until the scroll view reaches its bottom. Accept clicks go to the presenter with
 * fromWhere, both documents and regId, and the overridden contract methods are the entry points it
 * can call back into. When started from ABOUT the button bar is hidden and the page is read-only.
 */
package th.co.midetec.nostramap.pdpa

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.facebook.login.LoginManager

import kotlinx.android.synthetic.main.activity_pdpa.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.map.mapActivity.MapActivity
import th.co.midetec.nostramap.model.PdpaData
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.view.dialog.CustomDialog

class PdpaActivity : AbsBaseActivity(), PdpaContract.View {

    private lateinit var pdpaPresenter: PdpaPresenter
    /**
     * Caller tag compared against ABOUT, SPLASH, LOGIN_EMAIL and LOGIN_SOCIAL; it stays null when
     * the extra is absent.
     */
    private var fromWhere: String? = null
    private var terms: PdpaData? = null
    /**
     * Not read here except to forward it unchanged to the presenter on accept.
     */
    private var regId: String? = null
    private var privacyPolicy: PdpaData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdpa)
        setupToolbar()
        // initInstance must run before initView, because initView reads the extras and the
        // presenter that initInstance sets.
        initInstance()
        initView()
    }

    private fun initView() {
        // Terms take priority; the privacy page opens directly only when no terms extra exists, so
        // the terms passed on there are null.
        if(terms != null){
            setTerms()
        } else {
            setPrivacyPolicy(terms, privacyPolicy)
        }

        // Runs after the consent layout is applied, so whatever the presenter selects for ABOUT is
        // applied last.
        if (fromWhere == ABOUT) {
            pdpaPresenter.setView(ABOUT, terms, privacyPolicy)
        }
    }

    private fun initInstance() {
        pdpaPresenter = PdpaPresenter(
                this,
                ProfilePreferrence(this),
                Services.getInstance(this),
                AndroidResources(this)
        )
        fromWhere = intent?.getStringExtra(FROM_WHERE)
        terms = intent?.getParcelableExtra(TERM)
        regId = intent.getStringExtra(REG_ID)
        privacyPolicy = intent?.getParcelableExtra(PRIVACY_POLICY)
        // Buttons become usable only once the user has scrolled to the bottom
        scroll_view_pdpa.setOnScrollChangeListener { view: NestedScrollView, _, scrollY: Int, _, _ ->
            val child = view.getChildAt(0)
            // Bottom is reached when scrollY equals the child's height minus the viewport's, e.g.
            // 3000 - 1200 = 1800. Once enabled, the buttons stay enabled until setTerms or
            // setPrivacyPolicy reset them.
            if (scrollY == (child.measuredHeight - view.measuredHeight)) {
                btn_pdpa_accept.isEnabled = true
                btn_pdpa_accept.background = getDrawable(R.drawable.round_yellow_btn_140)
                btn_pdpa_accept.setTextColor(getColor(R.color.text_profile_color))
                // Decline is visible only on the privacy page, so on the terms page only accept is
                // enabled.
                if (btn_pdpa_decline.visibility == View.VISIBLE) {
                    btn_pdpa_decline.isEnabled = true
                    btn_pdpa_decline.setTextColor(getColor(R.color.text_profile_color))
                }
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar_pdpa)
        supportActionBar?.title = null
        // setPadding takes raw pixels, not dp.
        toolbar_pdpa.setPadding(0, 16, 0, 24)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        if (fromWhere == ABOUT) {
            super.onBackPressed()
        } else if (terms != null && contextWrapper.getString(R.string.privacy_policy) == txvToolbarPdpaTitle.text) {
            setTerms()
        } else {
            super.onBackPressed()
        }
    }

    override fun setTerms() {

        terms?.let { currentTerms ->
            txvToolbarPdpaTitle.text = contextWrapper.getString(R.string.terms_of_service)
            currentTerms.data?.let {
                setWebView(it)
            }
            // The scroll starts now, but the banner, button reset and click listener are applied
            // 500 ms later, so until then the previous state and listener stay active.
            scroll_view_pdpa.smoothScrollTo(0, 0)
            Handler().postDelayed({
                pdpa_banner.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_terms_of_service))
                btn_pdpa_accept.isEnabled = false
                btn_pdpa_accept.background = ContextCompat.getDrawable(this, R.drawable.grey_bg_btn)
                btn_pdpa_accept.setTextColor(getColor(R.color.white))
                btn_pdpa_decline.visibility = View.GONE
                // Which page or screen follows accepting terms is decided by the presenter.
                btn_pdpa_accept.setOnClickListener {
                    pdpaPresenter.onClickAcceptTerms(
                            fromWhere,
                            currentTerms,
                            privacyPolicy,
                            regId
                    )
                }
            }, 500)

        }
    }


    /**
     * Read-only variant: the button bar is hidden and the banner is left unchanged.
     */
    override fun setTermsForView() {
        txvToolbarPdpaTitle.text = contextWrapper.getString(R.string.terms_of_service)
        terms?.let {
            it.data?.let {
                setWebView(it)
            }
        }
        view_btn_pdpa.visibility = View.GONE
        termsLogging()
    }

    override fun setPrivacyForView() {
        privacyPolicy?.let {
            it.data?.let {
                setWebView(it)
            }
        }
        txvToolbarPdpaTitle.text = contextWrapper.getString(R.string.privacy_policy)
        pdpa_banner.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_privacy_policy))
        view_btn_pdpa.visibility = View.GONE
        // Uses the same termsLogging as the terms view, so both read-only pages log act "Terms".
        termsLogging()
    }

    /**
     * Returns to the caller with RESULT_OK; FROM_WHERE is copied only for the two login tags and
     * uid only when non-empty.
     */
    override fun navigateToMain(uid: String?) {
        val intent = Intent()
        when (fromWhere) {
            LOGIN_EMAIL -> intent.putExtra(FROM_WHERE, LOGIN_EMAIL)
            LOGIN_SOCIAL -> intent.putExtra(FROM_WHERE, LOGIN_SOCIAL)
        }
        if (!uid.isNullOrEmpty()) {
            intent.putExtra(UID_KEY, uid)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun navigateToMap() {
        startActivity(MapActivity.getIntent(this@PdpaActivity))
        finish()
    }

    /**
     * Null maps to an empty string, so callers never receive null.
     */
    override fun getFromWhere(): String = fromWhere ?: ""

    /**
     * The terms argument is not displayed here, only forwarded to the presenter on accept.
     */
    override fun setPrivacyPolicy(terms: PdpaData?, privacyPolicy: PdpaData?) {
        privacyPolicy?.let {

            it.data?.let {
                setWebView(it)
            }

        }
        scroll_view_pdpa.smoothScrollTo(0, 0)
        Handler().postDelayed({
            txvToolbarPdpaTitle.text = contextWrapper.getString(R.string.privacy_policy)
            btn_pdpa_accept.isEnabled = false
            btn_pdpa_accept.background = ContextCompat.getDrawable(this, R.drawable.grey_bg_btn)
            btn_pdpa_accept.setTextColor(getColor(R.color.white))
            btn_pdpa_decline.visibility = View.VISIBLE
            // Decline starts disabled and grey and is enabled by the scroll listener together with
            // accept.
            btn_pdpa_decline.isEnabled = false
            btn_pdpa_decline.setTextColor(getColor(R.color.gray2))
            pdpa_banner.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_privacy_policy))
            btn_pdpa_accept.setOnClickListener {
                pdpaPresenter.onClickPrivacyPolicy(fromWhere, terms, privacyPolicy, regId)
            }
            btn_pdpa_decline.setOnClickListener {
                // Once the dialog confirms the decline, a SPLASH caller has its stored profile
                // cleared, is logged out of Facebook and is sent to the map; other callers finish
                // without setResult, so they get Android's default RESULT_CANCELED.
                CustomDialog.getDeclinePrivacyPolicy(this) {
                    if (fromWhere == SPLASH) {
                        ProfilePreferrence(this).clearUserPref()
                        LoginManager.getInstance().logOut()
                        navigateToMap()
                    } else {
                        finish()
                    }
                }
            }

        }, 500)

    }

    private fun setWebView(data: String) {
        // HTML is loaded from a string with no base URL or history URL, so relative links have no
        // origin to resolve against.
        web_view_pdpa.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
    }

    override fun onDestroy() {
        // The presenter is stopped before the activity is torn down.
        pdpaPresenter.stop()
        super.onDestroy()
    }

    /**
     * Reports false once finish() has been called, letting late callbacks detect a closing screen.
     */
    override fun isAttach(): Boolean = !isFinishing
    /**
     * Left empty because the presenter is built directly in initInstance.
     */
    override fun setPresenter(presenter: PdpaContract.PdpdPresenter) {
    }

    private fun termsLogging() {
        val bundle = Bundle()
        bundle.putString("type", TERMS)
        val logs = Logs().apply {
            func = ABOUTLOG
            act = TERMS
            value = NULL
        }
        logging(ABOUT, bundle, logs)
    }

    private fun logging(
            logFunction: String,
            bundle: Bundle,
            logs: Logs
    ) {
        FirebaseLogging.logActivity(this, logFunction, bundle)
        // Timestamp is in whole seconds: 12345678 ms divides to 12345.
        logs.dt = System.currentTimeMillis().div(1000)
        AnalyticsApplication(this).sendLog(logs)
    }

    companion object {
        private const val TERMS = "Terms"
        private const val NULL = "NULL"
        private const val ABOUTLOG = "About"
        const val ABOUT = "AboutActivity"
        const val FROM_WHERE = "FROM_WHERE"
        const val TERM = "TERM"
        const val PRIVACY_POLICY = "PRIVACY_POLICY"
        const val LOGIN_SOCIAL = "login_social"
        const val LOGIN_EMAIL = "login_email"
        const val UID_KEY = "uid"
        const val SPLASH = "splash"
        const val GO_TO_PDPA = 2900
        const val REG_ID = "regID"

        /**
         * Carries no extras; callers must add FROM_WHERE, TERM, PRIVACY_POLICY and REG_ID
         * themselves.
         */
        fun getStartIntent(context: Context): Intent = Intent(context, PdpaActivity::class.java)
    }
}
