/*
 * Defines the profile screen contract: a view that displays a Profile, and a presenter that adds
 * nothing to BasePresenter.
 */
package th.co.midetec.nostramap.login.mainProfile

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.model.Profile

interface ProfileContract {
    interface View : BaseView<Presenter> {
        fun showProfile(result: Profile)
    }

    interface Presenter : BasePresenter {
    }
}
