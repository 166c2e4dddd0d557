package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Exposes the stored account and password; either may be null.
 */
interface AccountPresenter : IBaseMvpPresenter<AccountPwdView> {
    fun getAccount(): String?

    fun getPassword(): String?

    fun saveAccount(account: String, password: String)
}
