/*
 * View for two steps, each with success and error: getting a generated account and password, typed
 * with FastRegisterUserDataBean, and handling registration.
 */
package app.login.contract

import com.galravex.lib.base.view.IBaseMvpView
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.FastRegisterUserDataBean

interface RegisterView: IBaseMvpView {
    fun getAccountPwdSuccess(data: ResponseBean<FastRegisterUserDataBean>)
    fun getAccountPwdError(data: ResponseBean<*>)
    fun onHandleRegisterError(data: ResponseBean<*>)
    fun onHandleRegisterSuccess(data: ResponseBean<*>)
}
