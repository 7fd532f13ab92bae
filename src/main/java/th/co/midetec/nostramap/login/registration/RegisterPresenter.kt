/*
 * Validates the registration form in a fixed order and shows one snackbar for the first check that
 * fails. It then posts a RegisterBody built from the form, the device data and the loaded terms.
 * The terms come from callServiceTerms, which must succeed first, because an empty list blocks
 * registration. Network work runs on the io scheduler and results come back on the main thread;
 * destroy cancels pending requests.
 */
package th.co.midetec.nostramap.login.registration

import android.util.Patterns

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import th.co.midetec.nostramap.login.ProfilePreferrence
import th.co.midetec.nostramap.model.AcceptData
import th.co.midetec.nostramap.model.Accessinfo
import th.co.midetec.nostramap.model.PdpaData
import th.co.midetec.nostramap.model.RegisterBody
import th.co.midetec.nostramap.model.Userinfo
import th.co.midetec.nostramap.model.repository.Encoder
import th.co.midetec.nostramap.model.repository.permission.Permission
import th.co.midetec.nostramap.model.repository.remote.PDPARepository
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources
import th.co.midetec.nostramap.view.dialog.MyDialog

/**
 * Checks the registration form and sends it to reguser, together with the terms the user accepted
 * on the PDPA screen. init connects it to the view.
 */
class RegisterPresenter(
    private val view: RegisterContract.View,
    private val resource: AndroidResources,
    private val service: Services,
    private val permission: Permission,
    private val dialog: MyDialog,
    private val profilePref: ProfilePreferrence) : RegisterContract.Presenter {

    /**
     * Holds the registration request so destroy can cancel it.
     */
    private val compositeDisposable = CompositeDisposable()
    private val pdpaRepository = PDPARepository(service)
    // Filled by callServiceTerms: the terms and privacy policy the user is shown, and so accepts.
    private var terms: ArrayList<PdpaData> = ArrayList()

    /**
     * Construction wires the presenter to the view and asks for permissions at once.
     */
    init {
        view.setPresenter(this)
        permission.checkPermission()
    }

    override fun onRegisterButtonClicked(name: String, password: String, rePassword: String, email: String, accepted: Boolean) {
        when {
            // A password of spaces passes this check, as only name and email are tested for
            // blankness.
            name.isBlank() || password.isEmpty() || email.isBlank() -> view.showTopSnackBar(resource.getString("register_fill_all"))
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> view.showTopSnackBar(resource.getString("invalid_email"))
            password != rePassword -> view.showTopSnackBar(resource.getString("password_not_match"))
            // With no terms loaded, the user sees the accept prompt even after ticking the box.
            !accepted || terms.isEmpty() -> view.showTopSnackBar(resource.getString("accept_terms_first"))
            else -> register(name, password, email)
        }
    }

    override fun register(name: String, password: String, email: String) {
        // Each loaded term is sent as accepted, with a list holding 1; the regid is the MD5 of the
        // email.
        val body = RegisterBody(
            Accessinfo(resource.getIPAddress(), null, resource.getDeviceId(), null, "A"),
            ArrayList(terms.map { AcceptData(it.version, it.termType, arrayListOf(1)) }),
            Userinfo(password = password, name = name, regid = Encoder.createMD5(email), email = email))
        dialog.createLoadingDialog(false, false)
        // Emitted values are ignored; the error and completion paths both hide the loading dialog
        // first.
        val disposable = service.loadService(Gson().toJson(body), ServiceUrl.getBaseCloudUrl())
            .register()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                },
                {
                    dialog.hideLoadingDialog()
                    view.regisFail()
                },
                {
                    dialog.hideLoadingDialog()
                    view.regisDone()
                    view.naveToLogin()
                })
        compositeDisposable.add(disposable)
    }

    override fun callServiceTerms(onSuccessListener: (ArrayList<PdpaData>) -> Unit, onFailureListener: (Throwable) -> Unit) {
        pdpaRepository.getTermOfService(null, null, {
            terms = it
            onSuccessListener(it)
        }, {
            // The repository's error is replaced by a fixed IllegalStateException, and terms keep
            // their last value.
            onFailureListener(IllegalStateException("no terms"))
        })
    }

    override fun start() {
        if (resource.isInternetConnect()) {
            // Fetches the service certificate ahead of the first call when online; preLoad returns
            // at once if it is already held.
            service.preLoad(null)
        }
    }

    override fun stop() {
    }

    override fun destroy() {
        // clear disposes the pending request but leaves the container usable.
        compositeDisposable.clear()
        pdpaRepository.dispose()
    }
}
