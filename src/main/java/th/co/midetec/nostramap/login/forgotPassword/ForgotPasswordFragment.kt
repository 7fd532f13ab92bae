/*
 * Is the view half of the forgot-password screen. It turns its toolbar into the activity's action
 * bar and sends send taps, close taps and keyboard actions to the presenter. It passes start, stop
 * and view destruction on to the presenter. It switches between the entry form, an error snackbar
 * and a confirmation state when the presenter tells it to. The presenter arrives through
 * setPresenter.
 */
package th.co.midetec.nostramap.login.forgotPassword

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

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.clearableEditText.ClearableEditText

class ForgotPasswordFragment : AbsBaseFragment() ,ForgotPasswordContract.View,View.OnClickListener , TextView.OnEditorActionListener{
    /**
     * This is null until the presenter's constructor calls setPresenter. Every use goes through ?.
     * so that events arriving before then are ignored.
     */
    private var presenter: ForgotPasswordContract.Presenter? = null
    companion object {
        fun newInstance(): ForgotPasswordFragment {
            return ForgotPasswordFragment()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_forgot_password, container, false)
        initInstance(view)
        return view
    }

    /**
     * The host must be an AppCompatActivity for the cast to succeed. The email field is a
     * ClearableEditText that wraps an inner EditText with id edt_custom_view, so the editor
     * listener goes on that inner field.
     */
    private fun initInstance(rootView : View){
        with(activity as AppCompatActivity){
            this.setSupportActionBar(rootView.findViewById<Toolbar>(R.id.forgot_pwd_toolbar))
            this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            this.supportActionBar?.setDisplayShowHomeEnabled(true)
            this.supportActionBar?.setHomeAsUpIndicator(R.drawable.left_arrow_grey)
            this.supportActionBar?.title = contextWrapper.getStringResource(R.string.forgot_pwd)
        }
        rootView.findViewById<ClearableEditText>(R.id.edt_email).findViewById<EditText>(R.id.edt_custom_view).setOnEditorActionListener(this)
        rootView.findViewById<Button>(R.id.btn_send_forgot).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.btn_close_forgot_pwd).setOnClickListener(this)

    }
    /**
     * The outline providers give both buttons rounded corners with a bottom shadow, sized from the
     * given dimension resources. requireView throws if the view were missing, but onCreateView has
     * already returned it by this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_close_forgot_pwd)?.let{
            it.outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_20,R.dimen.shadow_elevation_4)
        }
        requireView().findViewById<Button>(R.id.btn_send_forgot)?.let{
            it.outlineProvider = BottomShadowOutlineProvider(R.dimen.rounded_radius_20,R.dimen.shadow_elevation_4)
        }
        requireView().findViewById<ClearableEditText>(R.id.edt_email).setHint(contextWrapper.getStringResource(R.string.email))
    }

    override fun onStart() {
        super.onStart()
        // Lifecycle mapping: start and stop follow onStart and onStop. destroy follows
        // onDestroyView, so subscriptions are cleared when the view goes away, not only when the
        // fragment does.
        presenter?.start()
    }

    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    override fun onDestroyView() {
        presenter?.destroy()
        super.onDestroyView()
    }

    override fun setPresenter(presenter: ForgotPasswordContract.Presenter) {
        this.presenter = presenter
    }

    override fun isAttach(): Boolean {
        return isAdded
    }

    override fun clearText() {
    }

    /**
     * Swaps the form for the confirmation state. The email field and send button are hidden, and
     * tv_forgot_comp and the close button are shown. The keyboard is hidden first, while the view
     * still has its window token.
     */
    override fun requestSent() {
        hideSoftKeyboard()
        requireView().findViewById<ClearableEditText>(R.id.edt_email).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_send_forgot)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_forgot_comp).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_close_forgot_pwd)?.visibility = View.VISIBLE
    }

    /**
     * Shows a snackbar at the top of cons_forgot_fm with the invalid_email text and an empty
     * action label.
     */
    override fun invalidFormat() {
        TSnackBar(requireContext()).getTopSnackBar(
                requireView().findViewById<ConstraintLayout>(R.id.cons_forgot_fm),
                getString(R.string.invalid_email),
                "",0
        ).show()
    }
    override fun finishActivity() {
        requireActivity().finish()
    }

    override fun onClick(v: View?) {
        // A null view maps to 0, which matches neither button id, so the tap does nothing.
        when(v?.id ?: 0){
            R.id.btn_send_forgot -> {
                presenter?.onSendButtonClick(requireView().findViewById<ClearableEditText>(R.id.edt_email).findViewById<EditText>(R.id.edt_custom_view).text.toString())
            }
            R.id.btn_close_forgot_pwd -> {
                presenter?.onCloseClick()
            }
        }
    }

    /**
     * Every editor action submits the current text, whatever its actionId. Returning true marks
     * the action as handled.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        presenter?.onSendButtonClick(requireView().findViewById<ClearableEditText>(R.id.edt_email).findViewById<EditText>(R.id.edt_custom_view).text.toString())
        return true
    }

    /**
     * Does nothing when the fragment has no context or the input method is not active.
     */
    private fun hideSoftKeyboard() {
        context?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
            }
        }
    }
}
