package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Phone login reports to a BindPhoneView, not a LoginView.
 */
interface PhoneLoginPresenter : IBaseMvpPresenter<BindPhoneView> {
    fun loginByPhone(phoneNum: String, verifyCode: String)
}
