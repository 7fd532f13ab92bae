/*
 * Declares the menu screen contract: the presenter supplies the menu and handles taps by position,
 * and the view shows the list and opens each destination screen.
 */
package th.co.midetec.nostramap.login.menu

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView
import th.co.midetec.nostramap.base.ContextWrapper

interface MenuListContract {

    interface Presenter : BasePresenter {
        fun onClickMenu(position: Int)

        fun getMenuList()
    }

    interface View : BaseView<Presenter> {
        fun goToAppSetting()
        fun goToFAQ()
        fun goToNews()
        fun getWrapper(): ContextWrapper
        fun goToMapType()
        fun gotoAbout()
        fun gotoFeedback()
        fun showMenu(menu: Array<String>, menuIcon: Array<String>)
    }
}
