package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Exposes the stored account and password; either may be null.
 */
interface AccountPresenter : IBaseMvpPresenter<AccountPwdView> {
    val account: String?

    val password: String?

    fun saveAccount(account: String?, password: String?)
}
