/*
 * Drives a profile-editing screen as the view side of EditProfileContract, while a presenter given
 * through setPresenter loads, saves and checks the data and calls back into the display, dialog
 * and navigation methods here. The presenter's lifecycle follows the fragment: it is started in
 * onStart, stopped in onStop and destroyed in onDestroyView. On Save, the telephone field is
 * validated, then the edit is logged and the form values go to the presenter's updateProfile. The
 * delete-account row and the usable-email button both go through the presenter's email check,
 * which can open the email dialog or the delete-account screen.
 */
package th.co.midetec.nostramap.login.editProfile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.log.AnalyticsApplication
import th.co.midetec.nostramap.log.FirebaseLogging
import th.co.midetec.nostramap.log.Logs
import th.co.midetec.nostramap.login.LoginActivity
import th.co.midetec.nostramap.login.deleteAccount.DeleteAccountActivity
import th.co.midetec.nostramap.login.viewProfile.ViewProfileActivity
import th.co.midetec.nostramap.model.Profile
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.clearableEditText.ClearableEditText
import th.co.midetec.nostramap.view.dialog.CustomDialog
import th.co.midetec.nostramap.view.dialog.MyDialog

class EditProfileFragment : AbsBaseFragment(), EditProfileContract.View, View.OnClickListener {
    /**
     * The Intent's context only names the target component, because the fragment's startActivity
     * launches it from the host. CLEAR_TOP brings back an existing LoginActivity in the task, and
     * finishing the host means Back cannot return to this screen.
     */
    override fun naveToLogin() {
        startActivity(Intent(FacebookSdk.getApplicationContext(), LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
        requireActivity().finish()
    }

    override fun naveToViewProfile() {
        startActivity(Intent(FacebookSdk.getApplicationContext(), ViewProfileActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
        requireActivity().finish()
    }

    /**
     * Uses the activity's startActivityForResult, so the result for code DELETE_ACCOUNT (4153)
     * arrives in the host activity's onActivityResult, not in this fragment.
     */
    override fun naveToDeleteAccountActivity() {
        requireActivity().startActivityForResult(Intent(FacebookSdk.getApplicationContext(), DeleteAccountActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }, DELETE_ACCOUNT)
    }

    /**
     * Runs after onCreateView, so requireView() already returns the inflated layout that holds the
     * toolbar used as the action bar.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity: AppCompatActivity = activity as AppCompatActivity
        val toolbar = requireView().findViewById<View>(R.id.toolbar_editProfile) as Toolbar
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar?.setDisplayShowHomeEnabled(true)
        activity.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        activity.supportActionBar?.title = ""
    }

    /**
     * Nullable, and every call goes through ?., so until setPresenter runs, presenter calls from
     * this class do nothing and checks such as checkUserEmail count as false.
     */
    private var presenter: EditProfileContract.Presenter? = null
    /**
     * Assigned only in initInstance, so showLoadingDialog or hideDialog before onCreateView would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var progressDialog: MyDialog

    override fun setPresenter(presenter: EditProfileContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Lets the presenter find out whether the fragment is still added before it touches views
     * after asynchronous work.
     */
    override fun isAttach(): Boolean {
        return isAdded
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    /**
     * The presenter is stopped before the superclass call, while the fragment is still fully
     * started.
     */
    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    override fun onDestroyView() {
        presenter?.destroy()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_edit_profile, container, false)
        initInstance(view)
        return view
    }

    /**
     * Fills the header with "first last" and the form fields, then loads the picture with a
     * placeholder and error image chosen by gender.
     */
    override fun showProfile(profile: Profile, email:String) {
        requireView().findViewById<TextView>(R.id.tv_view_user_name)
            .text = profile.first_name + " " + profile.last_name

        requireView().findViewById<ClearableEditText>(R.id.edt_user_name).setText(profile.first_name)
        requireView().findViewById<ClearableEditText>(R.id.edt_user_lastname).setText(profile.last_name)
        requireView().findViewById<ClearableEditText>(R.id.edt_user_email).setText(email)
        requireView().findViewById<ClearableEditText>(R.id.edt_user_telephone).setText(profile.telephone_number)

        // Any gender value other than the two listed spellings and the empty string gets the
        // female image; for example "Female" takes this branch, while "" falls to the male image.
        if (profile.gender != "Male" && profile.gender != "ชาย" && profile.gender != "") {
            Glide.with(requireContext())
                .load(profile.picture_url)
                .apply(RequestOptions()
                        .placeholder(R.drawable.profile_female)
                        .error(R.drawable.profile_female))
                .into(requireView().findViewById<ImageView>(R.id.imv_user_profile_pic))
        } else {
            Glide.with(requireContext())
                .load(profile.picture_url)
                .apply(RequestOptions()
                        .placeholder(R.drawable.profile_male)
                        .error(R.drawable.profile_male))
                .into(requireView().findViewById<ImageView>(R.id.imv_user_profile_pic))
        }
    }

    /**
     * Runs inside onCreateView, so the presenter must already be set for the email check to enable
     * the field; otherwise the inner email EditText stays disabled.
     */
    private fun initInstance(rootView: View) {
        val emailEdt = rootView.findViewById<ClearableEditText>(R.id.edt_user_email)
        emailEdt.findViewById<EditText>(R.id.edt_custom_view).isEnabled = presenter?.checkUserEmail() == true

        rootView.findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.btn_save_edit_profile).setOnClickListener(this)
        rootView.findViewById<ConstraintLayout>(R.id.con_delete_account).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.btn_usable_email).setOnClickListener(this)

        progressDialog = MyDialog(requireContext())
    }

    /**
     * Signs out of both Facebook and Google. The Google client is built with default sign-in plus
     * email, so its sign-out applies to that configuration.
     */
    override fun logoutSocial() {
        LoginManager.getInstance().logOut()

        (GoogleSignIn.getClient(requireActivity(), GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        )).signOut()
    }

    /**
     * Gender and birthday are not read from the form: they come from the presenter, and become ""
     * when there is no presenter.
     */
    private fun saveProfile() {
        val userName = requireView().findViewById<ClearableEditText>(R.id.edt_user_name).text
        val userLastName = requireView().findViewById<ClearableEditText>(R.id.edt_user_lastname).text
        val userGender = presenter?.getUserGender() ?: ""
        val userEmail = requireView().findViewById<ClearableEditText>(R.id.edt_user_email).text
        val userTelephone = requireView().findViewById<ClearableEditText>(R.id.edt_user_telephone).text
        val userBirthday = presenter?.getUserBirthday() ?: ""

        // An empty telephone is accepted and saved as empty. Otherwise it must be 9 or 10
        // digits: 9 or 10 passes, 8 or 11 or a sign or decimal point shows the field error and
        // nothing is saved or logged.
        if (userTelephone.isNotEmpty()) {
            // Example: "081234567" (9 digits) passes, while "08-1234567" fails the all-digit test
            // even though its length is 10.
            if (userTelephone.length >= 9 && userTelephone.length <= 10 && userTelephone.all { it.isDigit() }) {
                requireView().findViewById<ClearableEditText>(R.id.edt_user_telephone).disableError()

                // Logging happens before updateProfile is called, so an edit is recorded even if
                // the update later fails.
                logging()

                presenter?.updateProfile(userName, userLastName, userGender, userEmail, userTelephone, userBirthday)

            } else {
                requireView().findViewById<ClearableEditText>(R.id.edt_user_telephone).showError()
            }
        } else {
            requireView().findViewById<ClearableEditText>(R.id.edt_user_telephone).disableError()

            logging()

            presenter?.updateProfile(userName, userLastName, userGender, userEmail, userTelephone, userBirthday)
        }
    }

    /**
     * Sends two records per save: a Firebase event under "Profile" with action "edit", and a Logs
     * entry through AnalyticsApplication.
     */
    private fun logging() {
        val bundle = Bundle()
        bundle.putString("action", "edit")
        FirebaseLogging.logActivity(requireContext(), PROFILE, bundle)

        AnalyticsApplication(requireContext()).sendLog(getLogs())
    }

    private fun getLogs(): Logs {
        val logs = Logs()
        // Whole seconds since the epoch. Integer division drops the milliseconds, so 5999 ms
        // becomes 5.
        logs.dt = System.currentTimeMillis() / 1000
        logs.act = EDIT
        logs.func = PROFILE
        // The text "NULL", not a null reference.
        logs.value = "NULL"

        return logs
    }

    override fun updateSuccess() {
        TSnackBar(requireContext()).getTopSnackBar(
            requireView().findViewById<ConstraintLayout>(R.id.cons_edit_fragment), "",
            "Update Succeed", 0
        ).show()
    }

    /**
     * Passes the fixed flags true and false to MyDialog.createLoadingDialog; hideDialog closes the
     * same dialog instance.
     */
    override fun showLoadingDialog() {
        progressDialog.createLoadingDialog(true, false)
    }

    override fun hideDialog() {
        progressDialog.hideLoadingDialog()
    }

    /**
     * The dialog callback enables and focuses the email input even if initInstance disabled it, so
     * the user can type an address.
     */
    override fun showRequestEmailDialog() {
        CustomDialog.getDeleteAccountEmailFail(requireContext()) {
            requireView().findViewById<ClearableEditText>(R.id.edt_user_email).findViewById<EditText>(R.id.edt_custom_view).isEnabled = true
            requireView().findViewById<ClearableEditText>(R.id.edt_user_email).findViewById<EditText>(R.id.edt_custom_view).requestFocus()
            showSoftKeyboard()
        }
    }

    /**
     * Toggles the keyboard through the application context's InputMethodManager, then focuses
     * search_edt if the fragment's view contains it; if the lookup returns null, the safe call
     * skips it.
     */
    private fun showSoftKeyboard() {
        val imm: InputMethodManager? = requireContext().applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm?.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)

        // request focus in your editText
        val editText = requireView().findViewById<EditText>(R.id.search_edt)
        editText?.requestFocus()
    }

    /**
     * A null view is ignored. Saving stays in this fragment, while cancel and both email-related
     * actions are left to the presenter.
     */
    override fun onClick(v: View?) {
        if (null == v) return
        when (v.id) {
            R.id.btn_cancel -> presenter?.confirmCancel()
            R.id.btn_save_edit_profile -> saveProfile()
            R.id.con_delete_account, R.id.btn_usable_email -> presenter?.checkNotNullEmail()
        }
    }

    /**
     * Closes the whole host activity, not just this fragment.
     */
    override fun finish() {
        requireActivity().finish()
    }

    /**
     * EDIT and PROFILE label the analytics records; DELETE_ACCOUNT is the request code for the
     * delete-account screen.
     */
    companion object {
        private const val EDIT = "edit"
        private const val PROFILE = "Profile"
        private const val DELETE_ACCOUNT = 4153

        fun newInstance(): EditProfileFragment {
            return EditProfileFragment()
        }
    }
}
