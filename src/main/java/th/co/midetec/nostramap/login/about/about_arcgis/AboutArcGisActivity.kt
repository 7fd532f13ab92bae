/*
 * Shows the ArcGIS about screen under a toolbar whose navigation button goes back. Each time the
 * activity is created, including after recreation, it records one view event to Firebase and also
 * through AnalyticsApplication. onCreate sets the layout before initToolbar because the toolbar is
 * looked up in that layout.
 */
package th.co.midetec.nostramap.login.about.about_arcgis

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs

class AboutArcGisActivity : AbsBaseActivity() {

    companion object {
        private const val ABOUT = "About"
        private const val ARCGIS = "ArcGIS"
        private const val NULL = "NULL"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_arc_gis_activity)
        initToolbar()
        arcGisLogging()
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar_about_arcgis)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.title = contextWrapper.getStringResource(R.string.about_arcgis)
        // setPadding takes raw pixels, so this spacing is not scaled for screen density.
        findViewById<Toolbar>(R.id.toolbar_about_arcgis).setPadding(0, 16, 0, 50)
        findViewById<Toolbar>(R.id.toolbar_about_arcgis).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun arcGisLogging() {
        val bundle = Bundle()
        bundle.putString("type", ARCGIS)
        // The Logs entry is only partly filled here; logging adds the timestamp before sending it.
        val logs = Logs()
        logs.func = ABOUT
        logs.act = ARCGIS
        logs.value = NULL
        logging(ABOUT, bundle, logs)
    }

    private fun logging(logFunction: String, bundle: Bundle, logs: Logs) {
        FirebaseLogging.logActivity(this, logFunction, bundle)
        // dt holds seconds, with the remainder dropped by integer division: 12345678 ms becomes
        // 12345.
        logs.dt = System.currentTimeMillis() / 1000
        val analyticsApplication = AnalyticsApplication(this)
        analyticsApplication.sendLog(logs)
    }
}
