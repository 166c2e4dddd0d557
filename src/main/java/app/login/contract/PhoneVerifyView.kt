/*
 * View for phone-verified login; success may bring a null response, but an error always carries
 * one.
 */
package app.login.contract

import com.galravex.lib.base.view.IBaseMvpView
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

interface PhoneVerifyView : IBaseMvpView {
    fun verifyPhoneLoginSuccess(data: ResponseBean<LoginBean>?)
    fun verifyPhoneLoginError(data: ResponseBean<*>)
}
