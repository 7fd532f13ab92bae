/*
 * Contract between the registration screen and its presenter. The view exposes the results and
 * navigation, and the presenter takes form input and terms loading.
 */
package th.co.midetec.nostramap.login.registration

import java.util.ArrayList

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.model.PdpaData

interface RegisterContract {
    interface View : BaseView<Presenter>{
        fun regisDone()
        fun regisFail()
        fun goToPdpaActivity(data: ArrayList<PdpaData>)
        fun goToTermsOfService()
        fun naveToLogin()
        fun showTopSnackBar(warning : String)
    }

    interface Presenter : BasePresenter{
        /**
         * Takes the raw form, including the repeated password and the acceptance flag. register
         * takes neither of these.
         */
        fun onRegisterButtonClicked(name : String, password : String, rePassword : String, email : String, accepted : Boolean)
        fun register(name : String, password : String, email : String)
        fun destroy()
        /**
         * Results come back through the two callbacks, not through the View.
         */
        fun callServiceTerms(onSuccessListener : (ArrayList<PdpaData>) -> Unit, onFailureListener : (Throwable) -> Unit)
    }
}
