/*
 * Shows the news list as the view half of a presenter pair: NewsPresenter, given Realm storage,
 * remote services and resources, drives the screen through the NewsView callbacks. The activity
 * forwards its create and destroy events to the presenter, and the presenter's callbacks fill the
 * list or reveal the empty-state text. Back navigation marks the page as other and either returns
 * normally or, when the launching intent says so, opens login.
 */
package th.co.midetec.nostramap.news

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.activity_news.*
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.extension.visibleView
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.login.LoginActivity
import th.co.midetec.nostramap.model.NewsContentSort
import th.co.midetec.nostramap.model.repository.database.RealmRepository
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class NewsActivity : AbsBaseActivity(),NewsContract.NewsView {


    private val newsPresenter = NewsPresenter(
            this,
            RealmRepository.newInstance(this),
            Services.getInstance(this),
            AndroidResources(this))

    companion object {
        private const val VIEW = "view"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        // The layout is set first, so any presenter callback into the view during viewCreate finds
        // its widgets.
        newsPresenter.viewCreate()
        setCurrentPage("news")
        val tv = findViewById<TextView>(R.id.tv_news_no_data)
        tv.text = contextWrapper.getStringResource(R.string.empty_news)
    }

    override fun onDestroy() {
        newsPresenter.viewDestroy()
        super.onDestroy()
    }

    override fun initToolbar() {
        setSupportActionBar(toolbar_news)
        if (supportActionBar != null){
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        if (supportActionBar != null){
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        if (supportActionBar != null){
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        }
        if (supportActionBar != null){
            supportActionBar?.title = getString(R.string.news)
        }
        // setPadding takes raw pixels, so this spacing looks different across screen densities.
        toolbar_news.setPadding(0,16,0,24)
        toolbar_news.setTitleTextColor(ContextCompat.getColor(this,R.color.text_profile_color))

        findViewById<Toolbar>(R.id.toolbar_news).setNavigationOnClickListener {
            onBackPressed()
        }

    }

    override fun onBackPressed() {
        setCurrentPage("other")
        // The key extra defaults to false, so an intent without it falls through to the normal
        // back behaviour.
        if(intent.getBooleanExtra("key",false)){
            navToLogin()
        }else{
            super.onBackPressed()
        }
    }

    private fun navToLogin(){
        LoginActivity.startIntent(this)
        // Finishing this screen keeps it out of the back stack behind login.
        finish()
    }

    override fun initRecycler(list: List<NewsContentSort>) {
        recyclerNews.adapter = NewsListAdapter(list)
    }

    /**
     * Each event goes to Firebase and also, as a Logs record, through AnalyticsApplication.
     */
    override fun logging(logFunction: String, bundle: Bundle) {
        FirebaseLogging.logActivity(this,logFunction,bundle)
        val logs = getLogs(logFunction)
        AnalyticsApplication(this).sendLog(logs)
    }

    private fun getLogs(logFunction: String):Logs{
        val logs = Logs()
        logs.func = logFunction
        logs.act = VIEW
        // value holds the literal text NULL, not a null reference.
        logs.value = "NULL"
        // Stamped in epoch milliseconds when the record is built.
        logs.dt = System.currentTimeMillis()
        return logs
    }

    override fun showNoData() {
        val tv = findViewById<TextView>(R.id.tv_news_no_data)
        tv.visibleView()
    }

}
