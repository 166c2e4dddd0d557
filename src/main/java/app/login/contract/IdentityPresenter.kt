package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * All three identity fields are passed as strings; reports to IdentityView.
 */
interface IdentityPresenter : IBaseMvpPresenter<IdentityView> {
    fun checkIdentity(realName: String, cardNo: String, ccv: String)
}
