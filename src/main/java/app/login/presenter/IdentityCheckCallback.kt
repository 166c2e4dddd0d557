/*
 * Relays identity-check responses to the AccountPresenter's view. A non-null success body goes to
 * identityCheckSuccess and a failure body goes to identityCheckError, with the body type left open
 * as ResponseBean<*>.
 */
package app.login.presenter

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean

/**
 *  @desc    : 实名认证
 */
internal class IdentityCheckCallback(val presenter: AccountPresenter) : AbsBaseRequest.CallBack<ResponseBean<*>?>() {

    /**
     * A null payload is dropped.
     */
    override fun onRequestSuccess(data: ResponseBean<*>?) {
        data?.let {
            presenter.viewOf()?.identityCheckSuccess(it)
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        presenter.viewOf()?.identityCheckError(data)
    }

}
