package app.login.presenter

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean

class AccountPwdCallback(private val presenter: RegisterPresenter) : AbsBaseRequest.CallBack() {
    override fun onRequestDefeat(data: ResponseBean<*>) {
        RegisterPresenter.fetchView(presenter)?.getAccountPwdError(data)
    }

    override fun onRequestSuccess(t: Any?) {
        val data = t as ResponseBean<*>?
        if (null != data) {
            RegisterPresenter.fetchView(presenter)?.getAccountPwdSuccess(data)
        }
    }
}
