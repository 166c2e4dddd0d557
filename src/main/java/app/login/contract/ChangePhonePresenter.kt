package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Takes only the new number; no code is passed here.
 */
interface ChangePhonePresenter : IBaseMvpPresenter<ChangePhoneView> {
    fun submitNewPhone(phone:String)
}
