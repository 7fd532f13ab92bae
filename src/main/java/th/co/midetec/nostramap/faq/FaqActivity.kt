/*
 * Shows the FAQ page in a web view under a toolbar whose back arrow closes the screen. onCreate
 * sets the layout first and then calls FaqPresenter.viewCreate, which calls back initToolbar and
 * then loadContent. Both callbacks use views from the layout, so the presenter must run after
 * setContentView. The screen visit is then logged twice: once as a Firebase event and once as a
 * Logs record sent through AnalyticsApplication.
 */
package th.co.midetec.nostramap.faq

import android.os.Bundle

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.activity_faq.*

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs

class FaqActivity : AbsBaseActivity(), FaqContract.FaqView {
    private val faqPresenter = FaqPresenter(this)

    /**
     * The order matters: the layout must exist before the presenter's callbacks touch toolbar_faq
     * and webFaq.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        faqPresenter.viewCreate()
        logging()
    }

    override fun initToolbar() {
        setSupportActionBar(toolbar_faq)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.title = getString(R.string.faq)
        toolbar_faq.setTitleTextColor(ContextCompat.getColor(this, R.color.text_profile_color))
        // Both the navigation click and the up indicator end the activity through finish().
        toolbar_faq.setNavigationOnClickListener { finish() }
    }

    override fun loadContent() {
        webFaq.loadUrl(getString(R.string.url_faq))
    }

    private fun logging() {
        val bundle = Bundle()
        bundle.putString("action", FAQ)
        FirebaseLogging.logActivity(this, HELP, bundle)
        // The timestamp is in whole seconds, so for example 1700000000999 ms becomes 1700000000.
        val logs: Logs = Logs("Help", "FAQ", "NULL", System.currentTimeMillis() / 1000)
        AnalyticsApplication(this).sendLog(logs)
    }

    companion object {
        private const val FAQ = "FAQ"
        private const val HELP = "Help"
        private const val VIEW = "view"
    }
}
