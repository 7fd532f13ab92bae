/*
 * Pairs the login form with its presenter: LoginActivity implements LoginPresenter and checks the
 * input, and LoginFragment implements LoginView and reports back to it.
 */
package th.co.midetec.nostramap.login

import th.co.midetec.nostramap.BasePresenter
import th.co.midetec.nostramap.BaseView

interface LoginContract {
    interface LoginView : BaseView<LoginPresenter> {
        fun showProfilePage()
        fun initLoginByEmail(email: String, password: String)
        fun showTSnackBar(msg: String)
    }

    interface LoginPresenter : BasePresenter {
        fun loginByFb()
        fun checkPermissionAndLogin(permissionCode: Int)
        fun checkEmailLogIn(username: String, password: String)
        fun onFetchSucceed()
    }
}
