/*
 * Shows a contact screen whose three cards each hand off to another app through an implicit
 * intent. Two cards open web pages by URL, and the third starts a send action addressed to an
 * email address taken from resources. On creation it sets up the toolbar, records one view event,
 * then wires the card listeners. The event goes to FirebaseLogging and then to
 * AnalyticsApplication, and its timestamp is filled in just before sending.
 */
package th.co.midetec.nostramap.login.about.contact

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs

class ContactUsActivity : AbsBaseActivity() {
    companion object {
        private const val ABOUT = "About"
        private const val CONTACTUS = "ContactUs"
        private const val NULL = "NULL"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contact_us_activity)
        initToolbar()
        contactUsLogging()
        findViewById<CardView>(R.id.contact_facebook_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.nostra_facebook_page_url)))
                startActivity(intent)
            }
        })
        findViewById<CardView>(R.id.contact_twitter_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_page_url)))
                startActivity(intent)
            }
        })
        findViewById<CardView>(R.id.contact_email_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(Intent.ACTION_SEND)
                // The message/rfc822 MIME type limits the chooser to apps that handle email
                // messages.
                intent.type = "message/rfc822"
                // EXTRA_EMAIL takes a String array, so the single address is still wrapped with
                // arrayOf.
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.nostra_email)))
                startActivity(intent)

            }
        })
    }

    //Toolbar
    private fun initToolbar() {
        // The toolbar must be installed as the support action bar first; until then
        // supportActionBar is null and the safe calls below would do nothing.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_contact_us))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.title = contextWrapper.getStringResource(R.string.contact_us)

        //Padding Toolbar

        findViewById<Toolbar>(R.id.toolbar_contact_us).setPadding(0, 16, 0, 50);
        // The back arrow is routed to onBackPressed, so it behaves exactly like the system back
        // button.
        findViewById<Toolbar>(R.id.toolbar_contact_us).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
    }

    //Log
    private fun contactUsLogging() {
        // The string "NULL" is stored as the value, not a real null, so the log always carries a
        // non-empty field.
        val bundle: Bundle = Bundle()
        val logs: Logs = Logs()
        bundle.putString("type", CONTACTUS)
        logs.func = ABOUT
        logs.act = CONTACTUS
        logs.value = NULL
        logging(ABOUT, bundle, logs)
    }

    /**
     * Firebase gets only the bundle, while the Logs object goes to a fresh AnalyticsApplication
     * built on each call.
     */
    private fun logging(logFunction: String, bundle: Bundle, logs: Logs) {
        FirebaseLogging.logActivity(this@ContactUsActivity, logFunction, bundle)
        // Milliseconds divided by 1000 give whole seconds, so 12345 ms becomes 12.
        logs.dt = System.currentTimeMillis() / 1000
        AnalyticsApplication(this@ContactUsActivity).sendLog(logs)
    }
}
