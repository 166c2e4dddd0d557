package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Takes only the user name; no code is passed here.
 */
interface ForgetPasswordPresenter : IBaseMvpPresenter<ForgetPasswordView> {
    fun forgetPassword(username:String)
}
