/*
 * Presenter for AccountPwdView that supplies an account and password, each possibly null, and
 * registers them.
 */
package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

interface KeyRegisterPresenter : IBaseMvpPresenter<AccountPwdView> {
    fun getAccount(): String?

    fun getPassword(): String?

    fun register(account: String, password: String)
}
