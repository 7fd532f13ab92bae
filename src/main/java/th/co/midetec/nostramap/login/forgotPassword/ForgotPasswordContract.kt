/*
 * Declares both halves of the forgot-password pair: the presenter's user-action and teardown
 * callbacks, and the screen-state commands the presenter sends back to the view.
 */
package th.co.midetec.nostramap.login.forgotPassword

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView

interface ForgotPasswordContract{
    interface Presenter : BasePresenter{
        fun onCloseClick()
        fun onSendButtonClick(email: String)
        fun destroy()
    }
    interface View : BaseView<ForgotPasswordContract.Presenter>{
        fun clearText()
        fun requestSent()
        fun invalidFormat()
        fun finishActivity()
    }
}
