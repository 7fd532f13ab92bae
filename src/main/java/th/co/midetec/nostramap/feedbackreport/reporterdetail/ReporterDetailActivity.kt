/*
 * Collects the reporter's name, phone number and email before a feedback report is sent,
 * prefilling them from a stored profile when one arrives. The submit button stays disabled until
 * setButtonNext finds a phone of at least nine characters, a non-empty name and a well-formed
 * email, re-checked on every text change. Tapping submit hands the intent's source page to the
 * view model, and the activity then reacts to whichever event LiveData fires. It reads the
 * matching parcelable body from its intent, passes it back with the field texts, and closes with
 * RESULT_OK once the success dialog is dismissed.
 */
package th.co.midetec.nostramap.feedbackreport.reporterdetail

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_reporter_detail.*
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.model.FeedbackAddPlaceBody
import th.co.midetec.nostramap.model.FeedbackApplicationBody
import th.co.midetec.nostramap.model.FeedbackRoadBody
import th.co.midetec.nostramap.model.FeedbackSearchBody
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.utils.EventObserver
import th.co.midetec.nostramap.view.dialog.CustomDialog

class ReporterDetailActivity : AbsBaseActivity() {

    /**
     * The string constants are intent extra keys. FEEDBACK_BODY is read as a search, road or
     * application body depending on which event fires.
     */
    companion object {
        const val GO_TO_REPORTER_DETAIL = 1005
        const val FEEDBACK_BODY = "FEEDBACK_BODY"
        const val FEEDBACK_ADD_OR_EDIT_BODY = "FEEDBACK_ADD_OR_EDIT_BODY"
        const val SOURCE_PAGE = "SOURCE_PAGE"
    }

    private lateinit var reporterDetailViewModel: ReporterDetailViewModel
    /**
     * An absent SOURCE_PAGE extra becomes an empty string, so checkSourcePage always receives a
     * non-null value.
     */
    private lateinit var sourcePage: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reporter_detail)
        initToolbar()
        initInstance()
        observeGetProfile()
        // initInstance must run before both observe calls, because they dereference the lateinit
        // view model it assigns.
        observeEventOnClick()
    }

    private fun initInstance() {
        reporterDetailViewModel = ViewModelProvider(this, ReporterDetailViewModelFactory(this, Services(this))).get(ReporterDetailViewModel::class.java)
        sourcePage = intent?.getStringExtra(SOURCE_PAGE) ?: ""
        btn_submit_reporter_detail.setOnClickListener {
            hideKeyboard(this)
            reporterDetailViewModel.checkSourcePage(sourcePage)
        }
        edt_name_reporter_detail.addTextChangedListener(checkInputData)
        edt_phone_number_reporter_detail.addTextChangedListener(checkInputData)
        edt_email_reporter_detail.addTextChangedListener(checkInputData)
        setButtonNext()
    }

    private fun observeGetProfile() {
        reporterDetailViewModel.profile.observe(this, Observer { profile ->
            profile?.let {
                setProFile(it)
            }
        })
    }

    fun hideKeyboard(activity: Activity) {
        val inputManager: InputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocusedView = activity.currentFocus

        // With no focused view, the token of a freshly created View is used instead of
        // currentFocus's.
        inputManager.hideSoftInputFromWindow(currentFocusedView?.windowToken ?: View(activity).windowToken, 0)
    }

    private fun observeEventOnClick() {
        reporterDetailViewModel.searchResultsIncorrect.observe(this, EventObserver {
            val feedbackBody = intent?.getParcelableExtra<FeedbackSearchBody>(FEEDBACK_BODY)
            // If the intent lacks a body of the expected type, getParcelableExtra yields null and
            // the event is ignored without sending anything.
            feedbackBody?.let { body ->
                reporterDetailViewModel.setFeedbackSearchBody(edt_name_reporter_detail.text, edt_phone_number_reporter_detail.text,edt_email_reporter_detail.text, body)
            }
        })

        reporterDetailViewModel.roadIncorrect.observe(this, EventObserver {
            val feedbackBody = intent?.getParcelableExtra<FeedbackRoadBody>(FEEDBACK_BODY)
            feedbackBody?.let { body ->
                reporterDetailViewModel.setFeedbackRoadBody(edt_name_reporter_detail.text, edt_phone_number_reporter_detail.text,edt_email_reporter_detail.text, body)
            }
        })

        reporterDetailViewModel.applicationFeedback.observe(this, EventObserver {
            val feedbackBody = intent?.getParcelableExtra<FeedbackApplicationBody>(FEEDBACK_BODY)
            feedbackBody?.let { body ->
                reporterDetailViewModel.setFeedbackApplicationBody(edt_name_reporter_detail.text, edt_phone_number_reporter_detail.text,edt_email_reporter_detail.text, body)
            }
        })

        // This uses a plain Observer rather than EventObserver, so the dialog is shown for each
        // value the LiveData delivers. Its callback sets RESULT_OK for the caller and finishes.
        reporterDetailViewModel.sentFeedbackSuccess.observe(this, Observer {
            CustomDialog.getSuccessReporter(this) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        reporterDetailViewModel.addOrEditPlace.observe(this, EventObserver {
            val feedbackAddOrEditBody = intent?.getParcelableExtra<FeedbackAddPlaceBody>(FEEDBACK_ADD_OR_EDIT_BODY)
            // Unlike the other three calls, this passes email, phone and name in that order, with
            // null texts replaced by empty strings.
            feedbackAddOrEditBody?.let { body ->
                reporterDetailViewModel.callAddOrEdit(body, edt_email_reporter_detail.text ?: "", edt_phone_number_reporter_detail.text ?: "", edt_name_reporter_detail.text ?: "")
            }
        })
    }

    private fun setProFile(profile: Profile) {
        val fullName = "${profile.first_name} ${profile.last_name}"

        // The joined name always contains a space, so it is blank only when both parts are blank.
        // For example, "" and "" give " ", which is skipped, leaving any typed name untouched.
        if(!fullName.isBlank()){
            edt_name_reporter_detail.setText(fullName)
        }

        if(!profile.telephone_number.isBlank()){
            // The phone and email fields are composite views, so their text is set on the inner
            // EditText with id edt_custom_edit_text.
            edt_phone_number_reporter_detail.findViewById<EditText>(R.id.edt_custom_edit_text).setText(profile.telephone_number)
        }

        if(!profile.email.isBlank()){
            edt_email_reporter_detail.findViewById<EditText>(R.id.edt_custom_edit_text).setText(profile.email)
        }
        // The button state is re-evaluated after prefilling so that a complete profile enables
        // submit at once.
        setButtonNext()
    }

    /**
     * This watcher is created during construction, so it already exists when initInstance attaches
     * it in onCreate. Only afterTextChanged does anything.
     */
    private val checkInputData = object : TextWatcher {
        override fun afterTextChanged(text: Editable?) {
            setButtonNext()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar_search_reporter_detail)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
            title = contextWrapper.getStringResource(R.string.reporter_detail)
        }
        // setPadding takes raw pixels, so these offsets do not scale with screen density.
        toolbar_search_reporter_detail.setPadding(0, 16, 0, 24)

        toolbar_search_reporter_detail.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setButtonNext() {
        // zero-width spaces are stripped before the email is validated
        val email = edt_email_reporter_detail.text?.trim()?.toString()?.replace("\u200B", "")
        val name = edt_name_reporter_detail.text?.trim()?.toString()
        // Only the phone length is checked here, and it is not trimmed. "08123456" (8 characters)
        // keeps the button disabled, while a 9-character value passes.
        val phoneNumber = edt_phone_number_reporter_detail.text ?: ""

        if (phoneNumber.length < 9 ||
            name.isNullOrEmpty() ||
            email.isNullOrEmpty() ||
            !validateEmail(email)
        ) {
            btn_submit_reporter_detail.isEnabled = false
            btn_submit_reporter_detail.background =
                ContextCompat.getDrawable(this, R.drawable.grey_bg_btn)
            btn_submit_reporter_detail.setTextColor(getColor(R.color.white))
        } else {
            btn_submit_reporter_detail.isEnabled = true
            btn_submit_reporter_detail.background =
                ContextCompat.getDrawable(this, R.drawable.round_yellow_btn_140)
            btn_submit_reporter_detail.setTextColor(getColor(R.color.color_414042))
        }
    }

    private fun validateEmail(email: String): Boolean {
        return email.matches(Regex(Patterns.EMAIL_ADDRESS.pattern()))
    }



}
