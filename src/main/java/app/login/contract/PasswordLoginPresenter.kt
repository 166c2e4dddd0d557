package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter
import com.galravex.lib.db.login.PasswordLoginBean

/**
 * Password login takes a code and a login type as well as the credentials.
 */
interface PasswordLoginPresenter : IBaseMvpPresenter<PasswordLoginView> {
    fun loginWithPassword(account: String, password: String, code: String, loginType: Int)

    fun getPasswordLoginList(): List<PasswordLoginBean>
}
