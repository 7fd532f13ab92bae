/*
 * Menu screen offering four kinds of feedback report. Each card click goes to FeedbackViewModel,
 * whose event is observed here and starts the matching screen for a result under its own request
 * code. When any of those screens returns RESULT_OK, this screen passes RESULT_OK to its own
 * caller and closes. The labels and the toolbar title are read through contextWrapper from the
 * base activity.
 */
package th.co.midetec.nostramap.feedbackreport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.feedbackreport.addeditmssingplace.AddEditMissingPlaceActivity
import th.co.midetec.nostramap.feedbackreport.applicationfeedback.ApplicationFeedbackActivity
import th.co.midetec.nostramap.feedbackreport.roadIncorrect.RoadIncorrectActivity
import th.co.midetec.nostramap.feedbackreport.searchincorrect.SearchResultsIncorrectActivity
import th.co.midetec.nostramap.utils.EventObserver

class FeedbackActivity : AbsBaseActivity() {
    private lateinit var feedbackModel: FeedbackViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // The model is scoped to this activity, so it survives configuration changes and its
        // LiveData outlives a rotation.
        feedbackModel = ViewModelProvider(this, FeedbackModelFactory()).get(FeedbackViewModel::class.java)


        // The texts are set in code, each taken from contextWrapper.getStringResource rather than
        // from the layout.
        findViewById<TextView>(R.id.text_search_result_incorrect).text = contextWrapper.getStringResource(R.string.search_results_are_incorrect)
        findViewById<TextView>(R.id.text_add_edit_missing_place).text = contextWrapper.getStringResource(R.string.add_edit_missing_place)
        findViewById<TextView>(R.id.text_road_is_incorrect).text = contextWrapper.getStringResource(R.string.road_is_incorrect)
        findViewById<TextView>(R.id.text_application_feedback).text = contextWrapper.getStringResource(R.string.application_feedback)

        // Clicks do not start screens directly; they post an event, which observeEventOnClick
        // turns into navigation.
        findViewById<CardView>(R.id.cardView_search_result_incorrect).setOnClickListener {
            feedbackModel.onClickSearchResultIncorrect()
        }
        findViewById<CardView>(R.id.cardView_add_edit_missing_place).setOnClickListener {
            feedbackModel.onClickAddEditMissingPlace()
        }
        findViewById<CardView>(R.id.cardView_road_is_incorrect).setOnClickListener {
            feedbackModel.onClickRoadIsIncorrect()
        }
        findViewById<CardView>(R.id.cardView_application_feedback).setOnClickListener {
            feedbackModel.onClickApplicationFeedback()
        }

        initToolbar()
        // The observers use this activity as lifecycle owner, so they are removed when it is
        // destroyed.
        observeEventOnClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or other results keep this menu open.
        if(resultCode == Activity.RESULT_OK){
            when(requestCode){
                // These four codes are the ones used by the goto methods below, 1001 to 1004 in
                // order; a success from any of them ends this screen too.
                1001,1002,1003,1004 -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }

    }


    private fun initToolbar() {

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_feedback))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.title = contextWrapper.getStringResource(R.string.feedback_report)
        // setPadding takes pixels, so these gaps are not scaled by screen density the way dp
        // values in a layout are.
        findViewById<Toolbar>(R.id.toolbar_feedback).setPadding(0,16,0,50)
        // The back arrow behaves like the system back button.
        findViewById<Toolbar>(R.id.toolbar_feedback).setNavigationOnClickListener { onBackPressed() }
    }

    private fun observeEventOnClick() {

        feedbackModel.searchResultIncorrect.observe(this, EventObserver {
            gotoSearchResultsIncorrect()
        })
        feedbackModel.addEditMissingPlace.observe(this, EventObserver {
            gotoAddEditMissingPlace()
        })
        feedbackModel.roadIsIncorrect.observe(this, EventObserver {
            gotoRoadIsIncorrect()
        })
        feedbackModel.applicationFeedback.observe(this, EventObserver {
            gotoApplicationFeedback()
        })
    }


    /**
     * The result comes back to onActivityResult under this code.
     */
    private fun gotoSearchResultsIncorrect() {
        startActivityForResult(Intent(this, SearchResultsIncorrectActivity::class.java),1001)
    }

    private fun gotoAddEditMissingPlace() {
        startActivityForResult(Intent(this, AddEditMissingPlaceActivity::class.java),1002)
    }

    private fun gotoRoadIsIncorrect() {
        startActivityForResult(Intent(this, RoadIncorrectActivity::class.java),1003)
    }

    private fun gotoApplicationFeedback() {
        startActivityForResult(Intent(this, ApplicationFeedbackActivity::class.java),1004)
    }

}
