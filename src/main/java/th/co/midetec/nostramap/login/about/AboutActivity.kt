/*
 * Shows the About screen: localized labels, the app version and release date, and cards that open
 * the contact, ArcGIS, acknowledgement and website pages. On creation it builds an AboutViewModel
 * through AboutViewModelFactory and requests the terms data. The terms and privacy cards later
 * read that data through getPDPA. Each of those two cards opens PdpaActivity with its matching
 * entry as an extra, tagged with this screen's name.
 */
package th.co.midetec.nostramap.login.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.appcompat.widget.Toolbar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.extension.onSingleClick
import th.co.midetec.nostramap.login.about.about_arcgis.AboutArcGisActivity
import th.co.midetec.nostramap.login.about.acknowledgement.AcknowledgementActivity
import th.co.midetec.nostramap.login.about.contact.ContactUsActivity
import th.co.midetec.nostramap.model.PdpaData
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.pdpa.PdpaActivity

class AboutActivity : AbsBaseActivity() {
    /**
     * Is lateinit, so initPDPA must run before the terms or privacy click handlers read it;
     * onCreate calls it first.
     */
    private lateinit var viewModel: AboutViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)

        initPDPA()
        initToolbar()
        initText()

        findViewById<CardView>(R.id.about_contact_us_layout).setOnClickListener {
            val intent = Intent(this, ContactUsActivity::class.java)
            startActivity(intent)
        }

        findViewById<CardView>(R.id.about_about_arcgis_layout).setOnClickListener {
            val intent = Intent(this, AboutArcGisActivity::class.java)
            startActivity(intent)
        }

        findViewById<CardView>(R.id.about_acknowledgement_layout).setOnClickListener {
            val intent = Intent(this, AcknowledgementActivity::class.java)
            startActivity(intent)
        }

        // Opens only when the loaded list has exactly two entries, taking index 0 as the terms. If
        // the data hasn't arrived yet, or the size differs, the click does nothing.
        findViewById<CardView>(R.id.about_term_of_service_layout).setOnClickListener {
            viewModel.getPDPA()?.let {
                if (it.isNotEmpty()) {
                    if(it.size == 2){
                        val data = it[0]
                        gotoPDPA(data, null)
                    }
                }
            }
        }

        // Uses the same two-entry check, passing index 1 as the privacy policy with a null term.
        findViewById<CardView>(R.id.about_privacy_policy_layout).setOnClickListener {
            viewModel.getPDPA()?.let {
                if (it.isNotEmpty()) {
                    if(it.size == 2){
                        val data = it[1]
                        gotoPDPA( null, data)
                    }
                }
            }
        }

        // Opens the site in whatever app handles ACTION_VIEW for that URI.
        findViewById<TextView>(R.id.tv_nostra_web).onSingleClick {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/"))
            startActivity(intent)
        }

    }

    private fun gotoPDPA(term: PdpaData?, privacy: PdpaData?){
        startActivity(getPDPAIntent(term, privacy))
    }

    /**
     * Is public, so the intent can be built without being started. FROM_WHERE names this screen as
     * the caller, and TERM and PRIVACY_POLICY are each added only when non-null; the handlers here
     * pass one of them per click.
     */
    fun getPDPAIntent(term: PdpaData?, privacy: PdpaData?) = PdpaActivity.getStartIntent(this).apply {
        putExtra("FROM_WHERE", "AboutActivity")
        term?.let {
            putExtra("TERM", it)
        }
        privacy?.let {
            putExtra("PRIVACY_POLICY", it)
        }
    }

    private fun initPDPA(){
        // The factory hands this Services instance to the view model. ViewModelProvider returns
        // the existing instance when the activity is recreated in the same scope.
        val services = Services(this)
        viewModel = ViewModelProvider(this,
            AboutViewModelFactory(services)
        )[AboutViewModel::class.java]
        callPDPA()
    }

    private fun callPDPA(){
        // Requests the terms with no device id and no registration id.
        viewModel.getTermOfService(null, null)
    }

    private fun initText() {
        findViewById<TextView>(R.id.tv_contact_us).text =
            this.getContextWrapper().getString(R.string.contact_us)
        findViewById<TextView>(R.id.tv_term_of_service).text =
            this.getContextWrapper().getString(R.string.terms_of_service)
        findViewById<TextView>(R.id.tv_about_privacy_policy).text =
            this.getContextWrapper().getString(R.string.privacy_policy)
        findViewById<TextView>(R.id.tv_about_acknowledgement).text =
            this.getContextWrapper().getString(R.string.acknowledgement)
        findViewById<TextView>(R.id.tv_about_arcgis).text =
            this.getContextWrapper().getString(R.string.about_arcgis_api_for_android)
        findViewById<TextView>(R.id.tv_about_nostra_map_title).text =
            this.getContextWrapper().getString(R.string.about_nostra_map_thailand)
        // The version text is the localized label followed by a fixed version string, not a value
        // read from the package.
        findViewById<TextView>(R.id.tv_about_version_app).text =
            "%s %s".format(
                this.getContextWrapper().getStringResource(R.string.version),
                "5.0.3"
            )
        // A fixed epoch-millisecond value, formatted as day/month/year. Locale.ENGLISH keeps the
        // calendar and digits independent of the device locale, but the day shown still follows
        // the device's default time zone.
        val releaseDate = 1668409945365L
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        val date = Date(releaseDate)
        val date1 = sdf.format(date)
        findViewById<TextView>(R.id.tv_about_release_date).text = date1
        // Opens the same website as tv_nostra_web, but through a plain click listener.
        findViewById<TextView>(R.id.tv_get_more_info).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/"))
            startActivity(intent)
        }
    }

    private fun initToolbar(){
        setSupportActionBar(findViewById(R.id.toolbar_about))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.title = this.getContextWrapper().getStringResource(R.string.about_us)
        // Padding values are raw pixels, so the visible gap changes with screen density.
        findViewById<Toolbar>(R.id.toolbar_about).setPadding(0, 16, 0, 50)
        // The navigation icon calls onBackPressed, so it closes the screen like the system back
        // button.
        findViewById<Toolbar>(R.id.toolbar_about).setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
