package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Account login also takes a login type; results go to a LoginView.
 */
interface AccountLoginPresenter: IBaseMvpPresenter<LoginView> {
    fun login(account: String, pwd: String,loginType:Int)
}
