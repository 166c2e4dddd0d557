/*
 * View for password login: besides success and error, it takes a verify message, bind-phone and
 * verify-phone responses, drop-down visibility, and a remembered account and password or the
 * failure to get them.
 */
package app.login.contract

import com.galravex.lib.base.view.IBaseMvpView
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

interface PasswordLoginView : IBaseMvpView {
   fun loginSuccess(data: ResponseBean<LoginBean>)
   fun loginVerify(msg:String)
   fun bindPhoneAndLogin(data: ResponseBean<*>)
   fun verifyPhoneLogin(data: ResponseBean<*>)
   fun showAccountDropDownList(isShow: Boolean)
   fun loginError(data: ResponseBean<*>)
   fun getAccountSuccess(account: String, passwordStr: String)
   fun getAccountDefeat()
}
