package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Checks a phone's code for a user; reports to IdentityView.
 */
interface IdentityPresenter : IBaseMvpPresenter<IdentityView> {
    fun checkIdentity(phone: String, code: String, uid: String)
}
