/*
 * Defines the edit-profile screen's contract. The View shows profile data, loading and
 * email-request dialogs, and navigates to other screens. The Presenter updates the profile, checks
 * account deletion and email, and handles logout and cancel confirmation.
 */
package th.co.midetec.nostramap.login.editProfile

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.model.Profile

interface EditProfileContract {

    interface View :BaseView<Presenter>{
        fun showProfile(profile: Profile, email: String)
        fun showLoadingDialog()
        fun hideDialog()
        fun finish()
        fun naveToViewProfile()
        fun updateSuccess()
        fun naveToLogin()
        fun naveToDeleteAccountActivity()
        fun logoutSocial()
        fun showRequestEmailDialog()
    }

    interface Presenter:BasePresenter{
        fun createDialog()
        fun checkUserEmail(): Boolean
        fun updateProfile(name: String, lastName: String,gender: String,
                          email: String, tel: String, bd: CharSequence)
        /**
         * EditProfileActivity calls this after the delete-account screen returns, and it ignores
         * the Boolean result.
         */
        fun checkAccountDelete():Boolean
        fun getUserBirthday(): String?
        fun getUserGender(): String?
        fun confirmCancel()
        fun createCalendar()
        fun onLogOut()
        fun destroy()
        fun checkNotNullEmail()
    }



}
