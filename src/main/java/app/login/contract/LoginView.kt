/*
 * View told only of a successful login, receiving the full login response.
 */
package app.login.contract

import com.galravex.lib.base.view.IBaseMvpView
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

interface LoginView : IBaseMvpView {
   fun loginSuccess(data:ResponseBean<LoginBean>)
}
