/*
 * Shows the delete-account screen, enabling its button only while the email field holds a
 * well-formed address. initInstance builds a DeleteAccountPresenter from profile, service,
 * resource, local-repository and Google helpers, then passes the typed email to its checkEmail.
 * The activity also implements the contract's View, so the presenter can open the email-request,
 * success and failure dialogs or start callServiceDeleteAccount. That call shows a loading dialog
 * and hands the presenter two callbacks. On success they close the loading dialog, show the
 * success dialog and sign out of Facebook and Google. Confirming that dialog lets the presenter
 * finish the logout.
 */
package th.co.midetec.nostramap.login.deleteAccount

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import kotlin.text.Regex
import th.co.midetec.nostramap.R
import th.co.midetec.nostramap.base.AbsBaseActivity
import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.repository.local.LocalRepository
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.model.repository.resource.GoogleApi
import th.co.midetec.nostramap.view.clearableEditText.ClearableEditText
import th.co.midetec.nostramap.view.dialog.CustomDialog
import th.co.midetec.nostramap.view.dialog.MyDialog

class DeleteAccountActivity : AbsBaseActivity(), DeleteAccountContract.View, MyDialog.OnLoadingDialog{

    private lateinit var deleteAccountPresenter: DeleteAccountPresenter

    /**
     * The dialog is built with the activity at construction time. Its dismiss listener is attached
     * in initInstance, but onDialogDismiss does nothing.
     */
    private val loadingDialog = MyDialog(this)

    private val resources = AndroidResources(this)

    /**
     * Reports false once the activity is finishing.
     */
    override fun isAttach(): Boolean = !isFinishing

    override fun onDialogDismiss() {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_account)
        setupToolbar()
        initInstance()

    }

    private fun initInstance(){

        val local =  ProfilePreferrence(this)
        val service = Services.getInstance(this)
        val localRepo = LocalRepository(this)
        val googleApi = GoogleApi(this,this)
        deleteAccountPresenter = DeleteAccountPresenter(this,local,service,resources,localRepo, googleApi)

        loadingDialog.setLoadDialogListener(this)

        // The button forwards the raw field text; the presenter decides whether to ask for an
        // email or to delete.
        findViewById<Button>(R.id.btn_delete_account).setOnClickListener {
            deleteAccountPresenter.checkEmail(findViewById<ClearableEditText>(R.id.edt_delete_email).text)
        }


        findViewById<ClearableEditText>(R.id.edt_delete_email).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                val valid = editable?.toString()?.trim()?.replace("\u200B","")
                // Valid input enables the button and gives it the yellow background; anything else
                // disables it and greys it out, so the styling and the enabled state always change
                // together.
                if (!valid.isNullOrEmpty() && validateEmail(valid)){
                    findViewById<Button>(R.id.btn_delete_account).isEnabled = true
                    findViewById<Button>(R.id.btn_delete_account).background = ContextCompat.getDrawable(applicationContext,R.drawable.round_yellow_btn_140)
                    findViewById<Button>(R.id.btn_delete_account).setTextColor(getColor(R.color.text_profile_color))
                }else{
                    findViewById<Button>(R.id.btn_delete_account).isEnabled = false
                    findViewById<Button>(R.id.btn_delete_account).background = ContextCompat.getDrawable(applicationContext,R.drawable.grey_bg_btn)
                    findViewById<Button>(R.id.btn_delete_account).setTextColor(getColor(R.color.white))
                }
            }
        })

    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_delete_account))
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar?.title =
            contextWrapper.getStringResource(R.string.delete_account_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    override fun showRequestEmailDialog() {
        CustomDialog.getDeleteAccountEmailFail(this){
            findViewById<ClearableEditText>(R.id.edt_user_email).requestFocus()
        }
    }

    override fun showDeleteSuccessDialog() {
        CustomDialog.getDeleteAccountSuccess(this){
            // The presenter logs out only after the user confirms the success dialog.
            deleteAccountPresenter.confirmLogout()
        }
    }

    override fun setPresenter(presenter: DeleteAccountContract.Presenter) {
    }


    override fun showDeleteFailDialog() {
        CustomDialog.getDeleteAccountFail(this){

        }
    }

    override fun callServiceDeleteAccount() {
        // The loading dialog opens before the request, and both callbacks below close it again.
        loadingDialog.createLoadingDialog(true,false)
        deleteAccountPresenter.deleteAccount(getLang(),onSuccess,onFailure)
    }

    /**
     * This runs after a successful delete. Besides the app logout, it ends the Facebook session
     * and signs out a Google client built with the default sign-in options plus email.
     */
    private val onSuccess : () -> Unit =  {
        loadingDialog.hideLoadingDialog()
        showDeleteSuccessDialog()
        LoginManager.getInstance().logOut()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        GoogleSignIn.getClient(this,gso).signOut()
    }

    /**
     * A failure only removes the loading dialog; no error dialog is opened from here.
     */
    private val onFailure : (Throwable) -> Unit = {
        loadingDialog.hideLoadingDialog()
    }

    fun validateEmail(value: String) : Boolean = Regex(Patterns.EMAIL_ADDRESS.pattern()).matches(value)



}
