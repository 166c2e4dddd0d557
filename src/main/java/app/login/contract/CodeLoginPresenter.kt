package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Phone and code login also takes the log-off flag; results go to a LoginView.
 */
interface CodeLoginPresenter: IBaseMvpPresenter<LoginView> {
    fun login(phone: String, code: String,isCancel:Int)
}
