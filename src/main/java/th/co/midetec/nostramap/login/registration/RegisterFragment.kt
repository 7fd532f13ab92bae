/*
 * Runs the registration screen as the view half of a presenter pair. It hands the name, password,
 * repeated password, email and terms checkbox to the presenter, which answers through the view
 * callbacks. Tapping the terms row shows a loading dialog, asks the presenter for terms data and
 * opens the PDPA screen with request code 2900. An OK result from that screen ticks the checkbox.
 * Start, stop and destroy are forwarded to the presenter, which must be set through setPresenter
 * first.
 */
package th.co.midetec.nostramap.login.registration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.FacebookSdk

import java.util.ArrayList

import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseFragment
import th.co.midetec.nostramap.customview.BottomShadowOutlineProvider
import th.co.midetec.nostramap.login.LoginActivity
import th.co.midetec.nostramap.model.PdpaData
import th.co.midetec.nostramap.pdpa.PdpaActivity
import th.co.midetec.nostramap.termsOfService.TermsOfServiceActivity
import th.co.midetec.nostramap.view.TSnackBar
import th.co.midetec.nostramap.view.clearableEditText.ClearableEditText
import th.co.midetec.nostramap.view.dialog.MyDialog

class RegisterFragment : AbsBaseFragment(), RegisterContract.View, View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Every use goes through a safe call, so until setPresenter runs, clicks and lifecycle
     * forwarding do nothing.
     */
    private var presenter:RegisterContract.Presenter?=null
    /**
     * Sent as the FROM_WHERE extra, so the PDPA screen can tell it was opened from registration.
     */
    private var TAG :String ="RegisterFragment"
    /**
     * Created in initInstance during onCreateView, so it is ready before onActivityCreated
     * attaches the terms-row listener that uses it.
     */
    private lateinit var loadingDialog: MyDialog
    override fun setPresenter(presenter: RegisterContract.Presenter) {
        this.presenter=presenter
    }

    /**
     * Lets the presenter check, before calling back, that the fragment is still added to its
     * activity.
     */
    override fun isAttach(): Boolean {
        return isAdded
    }

     companion object {
        fun newInstance() : RegisterFragment{
            return RegisterFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?):View {
        val view= inflater.inflate(R.layout.fragment_register, container, false)
        initInstance(view)
        return view
    }

    private fun initInstance(rootView:View){
        // The host must be an AppCompatActivity; any other host makes this cast throw before the
        // toolbar is set up.
        val act = activity as AppCompatActivity
        val mToolbar= rootView.findViewById<Toolbar>(R.id.toolbar_reg)
        loadingDialog = MyDialog(requireContext())
        act.setSupportActionBar(mToolbar)
        act.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        act.supportActionBar?.setDisplayShowHomeEnabled(true)
        act.supportActionBar?.setHomeAsUpIndicator(R.drawable.left_arrow_grey)
        act.supportActionBar?.title = getContextWrapper().getStringResource(R.string.register_title)
        rootView.findViewById<Button>(R.id.btn_reg).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.tv_reg_terms_of_service).setOnClickListener(this)
        // ClearableEditText wraps an inner EditText with id edt_custom_view. The listener goes on
        // that inner field so the keyboard action on the repeat-password box submits the form.
        rootView.findViewById<ClearableEditText>(R.id.edt_reg_re_password)
            .findViewById<EditText>(R.id.edt_custom_view)
            .setOnEditorActionListener(this)


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // Gives the register button a rounded shadow outline built from the two dimension
        // resources.
        requireView().findViewById<Button>(R.id.btn_reg)?.apply {
            outlineProvider = BottomShadowOutlineProvider(
                R.dimen.rounded_radius_20,
                R.dimen.shadow_elevation_4
            )
        }

        requireView().findViewById<ConstraintLayout>(R.id.con_accept_terms)
            .setOnClickListener (object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The dialog opens before the request, and both the success and failure
                    // callbacks hide it, so neither outcome leaves it on screen.
                    loadingDialog.createLoadingDialog(false,false)
                    presenter?.callServiceTerms(
                        { dataModel ->
                            loadingDialog.hideLoadingDialog()
                            goToPdpaActivity(dataModel)
                        }, {
                            loadingDialog.hideLoadingDialog()
                        }
                    )
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Terms were accepted on the PDPA screen
        if (requestCode == 2900 && resultCode == Activity.RESULT_OK) {
            requireView().findViewById<CheckBox>(R.id.rdb_accept_terms).isChecked = true
        }
    }



    override fun showTopSnackBar(warning: String) {
        val myrootView = requireView().findViewById<ConstraintLayout>(R.id.cons_reg_fm)
        val context = requireContext()
        // Shows the warning in a top snackbar with an empty title, anchored to the form's root
        // layout.
        TSnackBar(context).getTopSnackBar(myrootView!!,"",warning, 0).show()

    }

    override fun onStart() {
        // The presenter starts before the base class runs onStart, and it stops before the base
        // class runs onStop.
        presenter?.start()
        super.onStart()
    }
    override fun onStop() {
        presenter?.stop()
        super.onStop()
    }

    override fun goToTermsOfService() {
        startActivity(Intent(context, TermsOfServiceActivity::class.java))
    }

    /**
     * Expects at least two entries. Entry 0 is copied as the TERM extra and entry 1 as
     * PRIVACY_POLICY, each rebuilt field by field into a new PdpaData.
     */
    override fun goToPdpaActivity(data: ArrayList<PdpaData>) {
        val targetIntent = PdpaActivity.getStartIntent(requireContext())
        targetIntent.apply {
            putExtra("FROM_WHERE",TAG)
            putExtra("TERM", PdpaData(data?.get(0)?.termType, data?.get(0)?.lang, data?.get(0)?.data, data?.get(0)?.version) )
            putExtra("PRIVACY_POLICY",PdpaData(data?.get(1)?.termType,data?.get(1)?.lang,data?.get(1)?.data,data?.get(1)?.version))
        }
        // The request code 2900 must match the one checked in onActivityResult, or acceptance
        // never ticks the checkbox.
        startActivityForResult(targetIntent,2900)
    }

    private fun regisClick() {
        // Reads the raw field values without checking them; the presenter gets them along with the
        // checkbox state.
        val eName= requireView().findViewById<ClearableEditText>(R.id.edt_reg_name).text
        val ePassword= requireView().findViewById<ClearableEditText>(R.id.edt_reg_password).text
        val eRePassword= requireView().findViewById<ClearableEditText>(R.id.edt_reg_re_password).text
        val eEmail= requireView().findViewById<ClearableEditText>(R.id.edt_reg_email).text
        val acceptedTerm = requireView().findViewById<CheckBox>(R.id.rdb_accept_terms).isChecked
        presenter?.onRegisterButtonClicked(eName,ePassword,eRePassword,eEmail, acceptedTerm)
    }

    override fun naveToLogin() {
        val login=Intent(FacebookSdk.getApplicationContext(),LoginActivity::class.java)
        // With CLEAR_TOP, an existing LoginActivity in the task has the activities above it
        // removed. This host is then finished as well.
        login.flags=Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(login)
        requireActivity().finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_reg -> regisClick()
            R.id.tv_reg_terms_of_service -> goToTermsOfService()
        }
    }


    /**
     * The action id and key event are ignored, so any editor action on the repeat-password field
     * submits. Returning true consumes the event.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        regisClick()
        return true
    }

    override fun regisDone() {

    }

    override fun regisFail() {
        val myRootView = requireView().findViewById<ConstraintLayout>(R.id.cons_reg_fm)
        val contexts = requireContext()
        // Shows the fixed email-already-used message in a top snackbar.
        TSnackBar(contexts).getTopSnackBar(myRootView!!,"", contexts.getString(R.string.email_already_used), 0).show()

    }

    override fun onDestroyView() {
        // Ends the presenter before the base class tears down the view, while the view can still
        // be reached.
        presenter?.destroy()
        super.onDestroyView()
    }
}
