package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter
import com.galravex.lib.db.login.PasswordLoginBean

/**
 * Password login takes a device id and the log-off flag as well as the credentials.
 */
interface PasswordLoginPresenter : IBaseMvpPresenter<PasswordLoginView> {
    fun loginWithPassword(account: String, password: String, deviceId: String, isCancel: Int)

    fun getPasswordLoginList(): List<PasswordLoginBean>
}
