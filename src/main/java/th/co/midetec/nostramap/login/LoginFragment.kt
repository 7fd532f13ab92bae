/*
 * Shows the login form and turns its clicks into calls on the hosting activity. Email input goes
 * to the presenter given by setPresenter, which validates it and, when it passes, calls
 * initLoginByEmail here; that call is forwarded to the listener. Social, register and
 * forgot-password buttons go straight to the listener. The listener is taken from the host context
 * in onAttach and cleared in onDetach. presenter is lateinit, so setPresenter must run before any
 * click or editor action.
 */
package th.co.midetec.nostramap.login

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.clearableEditText.ClearableEditText

class LoginFragment : AbsBaseFragment(), LoginContract.LoginView, View.OnClickListener
    , TextView.OnEditorActionListener {

    private lateinit var presenter: LoginContract.LoginPresenter
    private var container: ViewGroup? = null
    // Stays null when the host does not implement LoginFragmentListener; then the buttons that use
    // it do nothing.
    private var listener: LoginFragmentListener? = null

    override fun isAttach(): Boolean = isAdded

    override fun setPresenter(presenter: LoginContract.LoginPresenter) {
        this.presenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        this.container = container
        initInstance(view)
        return view
    }

    private fun initInstance(rootView: View) = with(rootView) {
        findViewById<Button>(R.id.btn_google_login).setOnClickListener(this@LoginFragment)
        findViewById<Button>(R.id.btn_fb_login).setOnClickListener(this@LoginFragment)
        findViewById<Button>(R.id.btn_register).setOnClickListener(this@LoginFragment)
        findViewById<Button>(R.id.btn_email_login).setOnClickListener(this@LoginFragment)
        findViewById<TextView>(R.id.tv_forgot_pwd).setOnClickListener(this@LoginFragment)
        // The listener goes on the inner EditText that ClearableEditText holds under
        // edt_custom_view, since that field is the one that gets the keyboard's action.
        findViewById<ClearableEditText>(R.id.edt_login_password).run {
            findViewById<EditText>(R.id.edt_custom_view)
                    .setOnEditorActionListener(this@LoginFragment)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The safe calls only skip a button missing from the layout; requireView() still throws if
        // there is no view.
        requireView().findViewById<Button>(R.id.btn_fb_login)?.apply {
            outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_20, R.dimen.shadow_elevation_6)
        }
        requireView().findViewById<Button>(R.id.btn_google_login)?.apply {
            outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_20, R.dimen.shadow_elevation_6)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginFragmentListener) {
            listener = context
        }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_google_login -> {
                requireActivity().hideKeyboard()
                // 126 is the code LoginActivity maps to Google sign-in; 125 below maps to
                // Facebook.
                listener?.checkPermission(REQUEST_CODE_ASK_READ_PHONE_STATE_PERMISSIONS_GOOGLE)
            }
            R.id.btn_fb_login -> {
                requireActivity().hideKeyboard()
                listener?.checkPermission(REQUEST_CODE_ASK_READ_PHONE_STATE_PERMISSIONS_FACEBOOK)
            }
            R.id.tv_forgot_pwd -> {
                listener?.navigateForgetPassword()
            }
            R.id.btn_register -> {
                listener?.navRegister()
            }
            R.id.btn_email_login -> {
                requireActivity().hideKeyboard()
                val email = requireView().findViewById<ClearableEditText>(R.id.edt_login_email).text
                val password = requireView().findViewById<ClearableEditText>(R.id.edt_login_password).text
                // Validation is left to the presenter, so empty fields are passed on as they are.
                presenter.checkEmailLogIn(email, password)
            }
        }
    }

    // Uses the focused view's window token, or that of a fresh unattached View when nothing has
    // focus.
    fun Activity.hideKeyboard() {
        val inputMethodManager = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow((this.currentFocus ?: View(this)).windowToken, 0)
    }

    // Any editor action on the password field submits the form, whatever actionId is; returning
    // true marks the action as handled.
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val email = requireView().findViewById<ClearableEditText>(R.id.edt_login_email).text
        val password = requireView().findViewById<ClearableEditText>(R.id.edt_login_password).text
        presenter.checkEmailLogIn(email, password)
        return true
    }

    // Left empty; LoginActivity swaps this fragment for the profile itself.
    override fun showProfilePage() {

    }

    // Called by the presenter only after the email and password pass its check.
    override fun initLoginByEmail(email: String, password: String) {
        listener?.initLoginByEmail(email, password)
    }

    override fun showTSnackBar(msg: String) {
        requireView().findViewById<ConstraintLayout>(R.id.cons_login_fm).let {
            // Shows the message through TSnackBar on the form's root layout, with an empty string
            // as the second argument.
            TSnackBar(requireContext()).getTopSnackBar(it,"",msg,0).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The hints and labels are set on every resume rather than once in onCreateView, so each
        // return to the form reads them from contextWrapper again.
        setDefaultText()
    }

    private fun setDefaultText() {
        requireView().findViewById<ClearableEditText>(R.id.edt_login_email).hint = contextWrapper.getStringResource(R.string.email)
        requireView().findViewById<ClearableEditText>(R.id.edt_login_password).hint = contextWrapper.getStringResource(R.string.password)
        requireView().findViewById<Button>(R.id.btn_register).text = contextWrapper.getStringResource(R.string.register_btn)
        requireView().findViewById<Button>(R.id.btn_email_login).text = contextWrapper.getStringResource(R.string.btn_login)
        requireView().findViewById<TextView>(R.id.tv_forgot_pwd).text = contextWrapper.getStringResource(R.string.forgot_pwd)
    }

    companion object {
        /**
         * 125 and 126 must keep equal to FACEBOOK_CODE and GOOGLE_CODE in LoginActivity, which
         * chooses the sign-in by these values.
         */
        private const val REQUEST_CODE_ASK_READ_PHONE_STATE_PERMISSIONS_FACEBOOK = 125
        private const val REQUEST_CODE_ASK_READ_PHONE_STATE_PERMISSIONS_GOOGLE = 126
        private const val REQUEST_CODE_ASK_READ_PHONE_STATE_PERMISSIONS_EMAIL = 127
        private const val REQUEST_CODE_ASK_ACCESS_FINE_LOCATION_PERMISSIONS = 124
        fun newInstance(): LoginFragment {
            return LoginFragment()
        }
    }

    // Implemented by LoginActivity; every call here is a plain hand-off to the activity.
    interface LoginFragmentListener {
        fun navigateForgetPassword()
        fun navRegister()
        fun checkPermission(requestCode: Int)
        fun initLoginByEmail(email: String, password: String)
    }

}
