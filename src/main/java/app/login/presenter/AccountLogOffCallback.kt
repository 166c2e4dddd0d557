/*
 * Forwards account log-off results to the presenter's current view: a non-null success body goes
 * to accountLogOffSuccess, and a failure body goes to accountLogOffError.
 */
package app.login.presenter

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.AccountLogOffBean

/**
 *  @desc    : 账号注销回调
 */
internal class AccountLogOffCallback(val presenter: AccountPresenter) : AbsBaseRequest.CallBack<ResponseBean<AccountLogOffBean>?>() {

    /**
     * A null payload is dropped.
     */
    override fun onRequestSuccess(data: ResponseBean<AccountLogOffBean>?) {
        data?.let {
            // When viewOf() returns null, the response is discarded without any error.
            presenter.viewOf()?.accountLogOffSuccess(it)
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        presenter.viewOf()?.accountLogOffError(data)
    }
}
