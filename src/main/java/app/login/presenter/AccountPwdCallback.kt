/*
 * Sends the outcome of an account-password request to the view of the given RegisterPresenter.
 * Nothing is called if the view is absent or a success arrives with null data.
 */
package app.login.presenter

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.FastRegisterUserDataBean

class AccountPwdCallback(private val presenter: RegisterPresenter) : AbsBaseRequest.CallBack<ResponseBean<FastRegisterUserDataBean>?>() {
    override fun onRequestDefeat(data: ResponseBean<*>) {
        RegisterPresenter.fetchView(presenter)?.getAccountPwdError(data)
    }

    override fun onRequestSuccess(data: ResponseBean<FastRegisterUserDataBean>?) {
        if (null != data) {
            RegisterPresenter.fetchView(presenter)?.getAccountPwdSuccess(data)
        }
    }
}
