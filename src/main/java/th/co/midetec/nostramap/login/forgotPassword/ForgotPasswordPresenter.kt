/*
 * Backs the forgot-password screen. For a well-formed email it builds a request, runs it on the io
 * scheduler with results observed on the main thread, and stores the subscription. It then tells
 * the view the request is sent. A malformed email gets invalidFormat instead. start preloads the
 * service only when there is a connection, and destroy clears the stored subscriptions.
 */
package th.co.midetec.nostramap.login.forgotPassword

import android.text.TextUtils
import android.util.Patterns

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import th.co.midetec.nostramap.model.ForgotPwd
import th.co.midetec.nostramap.model.repository.Encoder
import th.co.midetec.nostramap.model.repository.remote.ServiceUrl
import th.co.midetec.nostramap.model.repository.remote.Services
import th.co.midetec.nostramap.model.repository.resource.AndroidResources

class ForgotPasswordPresenter(
    private val view: ForgotPasswordContract.View,
    private val resource: AndroidResources,
    private val service: Services) : ForgotPasswordContract.Presenter {

    /**
     * Collects every request subscription so that destroy can cancel any still in flight.
     */
    private val compositeDisposable : CompositeDisposable
    init {
        // Registering here means the view holds its presenter as soon as the presenter is built,
        // before onStart runs.
        view.setPresenter(this)
        compositeDisposable = CompositeDisposable()
    }
    override fun onSendButtonClick(email: String) {
        if(isValidEmail(email)){
            // The request holds Encoder.createMD5 of the email, the raw email and "en". Its toJson
            // output is passed to loadService together with the cloud base URL.
            val forgotPwd = ForgotPwd(Encoder.createMD5(email), email, "en")
            val disposable = service
                .loadService(forgotPwd.toJson(), ServiceUrl.getBaseCloudUrl())
                .forgotPwd()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                    },
                    {
                    }
                )
            compositeDisposable.add(disposable)
            // The view is switched right after subscribing, without waiting for a response.
            view.requestSent()
            view.clearText()
        }else{
            view.invalidFormat()
        }
    }
    private fun isValidEmail(target:String) : Boolean = !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()

    override fun start() {
        if(resource.isInternetConnect()){
            service.preLoad(null)
        }
    }

    override fun stop() {
    }

    override fun destroy() {
        // clear disposes the current subscriptions and leaves the container usable for new ones.
        compositeDisposable.clear()
    }

    override fun onCloseClick() {
        view.finishActivity()
    }
}
