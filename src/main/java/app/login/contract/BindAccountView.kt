/*
 * View told of a plain bind success, or of bind-and-login along with the login response.
 */
package app.login.contract

import com.galravex.lib.base.view.IBaseMvpView
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

interface BindAccountView : IBaseMvpView {
    fun bindSuccess()
    fun bindAndLoginSuccess(data: ResponseBean<LoginBean>)
}
