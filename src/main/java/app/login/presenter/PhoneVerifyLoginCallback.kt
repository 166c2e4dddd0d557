/*
 * Routes phone-login responses carrying a LoginBean to the PhoneLoginPresenter's view. Success
 * goes to verifyPhoneLoginSuccess and failure goes to verifyPhoneLoginError.
 */
package app.login.presenter

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

/**
 *  @desc    : 手机登录回调
 */
internal class PhoneVerifyLoginCallback(val presenter: PhoneLoginPresenter) :
        AbsBaseRequest.CallBack<ResponseBean<LoginBean>?>() {

    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
        // A null success body is dropped, and a null view also discards the result.
        data?.let {
            presenter.viewOf()?.verifyPhoneLoginSuccess(it)
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        presenter.viewOf()?.verifyPhoneLoginError(data)
    }

}
