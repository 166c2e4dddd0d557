package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Registers an account with its password; results go to a PasswordRegisterView.
 */
interface PasswordRegisterPresenter : IBaseMvpPresenter<PasswordRegisterView> {
    fun register(account: String, password: String)
}
