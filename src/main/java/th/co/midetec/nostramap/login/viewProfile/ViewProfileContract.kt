/*
 * Pairs the profile screen's view and presenter: the presenter drives the view through these
 * calls, and the view forwards the logout request.
 */
package th.co.midetec.nostramap.login.viewProfile

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.model.Profile

interface ViewProfileContract {
    interface View : BaseView<Presenter>{
        fun logoutSocialNetwork()

        fun showProfile(userProfile: Profile?, email: String)

        fun finish()

        fun logging(action : String)
    }

    interface Presenter :BasePresenter{
        fun onLogOut()
    }
}
