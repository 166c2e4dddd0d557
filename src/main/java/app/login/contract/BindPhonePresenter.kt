package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Binding takes phone, code and password; results go to a ChangeView.
 */
interface BindPhonePresenter : IBaseMvpPresenter<ChangeView> {
    fun bindPhone(phone: String, code: String, password: String)
}
