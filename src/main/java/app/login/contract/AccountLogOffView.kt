/*
 * View for account log-off: it receives the log-off result, typed with AccountLogOffBean on
 * success, and the identity check's success or error.
 */
package app.login.contract

import com.galravex.lib.base.view.IBaseMvpView
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.AccountLogOffBean

interface AccountLogOffView : IBaseMvpView {
    fun accountLogOffSuccess(data: ResponseBean<AccountLogOffBean>)
    fun accountLogOffError(data: ResponseBean<*>?)
    fun identityCheckError(data: ResponseBean<*>?)
    fun identityCheckSuccess(data: ResponseBean<*>?)

}
