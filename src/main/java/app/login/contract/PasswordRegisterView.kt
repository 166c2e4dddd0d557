/*
 * The presenter calls logOffAccountRegisterError on error code 20054, and bindPhoneAndLogin, with
 * the response, on error code 2100.
 */
package app.login.contract

import com.galravex.lib.base.view.IBaseMvpView
import com.galravex.lib.network.net.bean.ResponseBean

/**
 * logOffAccountRegisterError takes no response, unlike bindPhoneAndLogin.
 */
interface PasswordRegisterView : IBaseMvpView {
    fun logOffAccountRegisterError()
    fun bindPhoneAndLogin(data:ResponseBean<*>)
}
