/*
 * Shows the terms of service screen: onCreate inflates the layout, then hands control to the
 * presenter, which calls back into initToolbar and loadContent on this activity. It then records a
 * view event. The layout has to be in place before viewCreate runs, because both callbacks look up
 * views by id.
 */
package th.co.midetec.nostramap.termsOfService

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.log.FirebaseLogging

class TermsOfServiceActivity : AbsBaseActivity(), TermsOfServiceContract.TermsView {

    /**
     * Built with this activity at construction; the presenter only stores the reference, so no
     * view is touched until viewCreate.
     */
    private val termsPresenter = TermsOfServicePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term_of_service)
        termsPresenter.viewCreate()
        logging()
    }

    /**
     * Sends one analytics event under the TERMS name with action set to VIEW on every onCreate,
     * including recreations after configuration changes.
     */
    private fun logging() {
        val bundle = Bundle()
        bundle.putString("action", VIEW)
        FirebaseLogging.logActivity(this, TERMS, bundle)
    }

    override fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar_term_of_service))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.title = contextWrapper.getString(R.string.terms_of_service)
        findViewById<Toolbar>(R.id.toolbar_term_of_service)
            .setTitleTextColor(ContextCompat.getColor(this, R.color.text_profile_color))
        // The back arrow closes the screen instead of navigating up.
        findViewById<Toolbar>(R.id.toolbar_term_of_service).setNavigationOnClickListener { finish() }
    }

    override fun loadContent() {
        findViewById<WebView>(R.id.webTerm).loadUrl(getString(R.string.url_terms_of_service))
    }

    companion object {
        private const val TERMS = "Teems"
        private const val VIEW = "view"
    }
}
