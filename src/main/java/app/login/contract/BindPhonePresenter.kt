package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Binding a new phone takes the old phone, the new one and a code; results go to a ChangeView.
 */
interface BindPhonePresenter : IBaseMvpPresenter<ChangeView> {
    fun bindPhone(oldPhone: String, newPhone: String, code: String)
}
