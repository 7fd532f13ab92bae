/*
 * Lists the acknowledged libraries, read from a bundled JSON asset, in a vertical RecyclerView
 * under a toolbar whose navigation button goes back. initData asks the view model to parse the
 * asset and then observes its LiveData. Because the value is posted, the list is built only when
 * LiveData delivers it while this activity is at least started.
 */
package th.co.midetec.nostramap.login.about.acknowledgement

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.model.AcknowledgementsItem

class AcknowledgementActivity : AbsBaseActivity() {

    /**
     * The view model is built with its constructor rather than a ViewModelProvider. It therefore
     * belongs to this activity instance, and the asset is read and parsed again on every
     * recreation.
     */
    private val viewModel by lazy {
        AcknowledgementViewModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acknowledgement_activity)
        initData()
        initToolbar()
    }

    private fun initData() {
        viewModel.initAcknowledgement(this)
        viewModel.libs.observe(this) { acknowledgement ->
            acknowledgement.acknowledgements?.let { showAcknowledgement(it) }
        }
    }

    private fun showAcknowledgement(libs: List<AcknowledgementsItem>) {
        val rcLibs: RecyclerView = findViewById(R.id.rc_acknowledgement)
        // Every delivered value gets a fresh adapter that replaces any earlier one.
        val mAdapter = LibsAdapter(libs)
        rcLibs.adapter = mAdapter
        rcLibs.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar_acknowledgement)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.title = contextWrapper.getStringResource(R.string.acknowledgement)
        findViewById<Toolbar>(R.id.toolbar_acknowledgement).setPadding(0, 16, 0, 50)
        findViewById<Toolbar>(R.id.toolbar_acknowledgement).setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
