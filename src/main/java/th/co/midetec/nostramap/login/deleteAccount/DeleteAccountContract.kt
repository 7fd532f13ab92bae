/*
 * Ties the delete-account screen to its presenter. The View opens the email-request, success and
 * failure dialogs and starts the delete call. The Presenter checks the email, runs the deletion
 * with success and failure callbacks, and handles logout.
 */
package th.co.midetec.nostramap.login.deleteAccount

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView

interface DeleteAccountContract {
    interface View : BaseView<Presenter> {
        fun showRequestEmailDialog()
        fun showDeleteSuccessDialog()
        fun showDeleteFailDialog()
        fun finish()
        fun callServiceDeleteAccount()

    }

    interface Presenter: BasePresenter {
        fun checkEmail(edtEmail: String)
        fun deleteAccount(lang: String, onSuccessListener: () -> Unit, onFailureListener: (Throwable)-> Unit)
        fun confirmLogout()
    }

}
