/*
 * Handles a login response. Success records the log-off flag and, for accounts not being logged
 * off, stores the session and reports success to the SDK. Failure sends certain codes to dedicated
 * listener callbacks and the rest to a generic error path.
 */
package app.login.callback

import app.login.session.SessionStore
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel

class LoginCallBack(private val loginModel: LoginModel) : AbsBaseRequest.CallBack<ResponseBean<LoginBean>?>() {
    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
        // A null response does nothing at all.

        data?.let {
            // The flag is set on every non-null response, so each login overwrites the value left
            // by the previous one.
            SDKLoginManager.accountLogOffing = data.data.user_cancel
            // the session is only stored when the account is not being logged off
            if (SDKLoginManager.accountLogOffing != 1) {
                GMToastUtils.show("登录成功")
                SessionStore.saveLoginInfo(data.data.uid,
                    data.data.token,
                    data.data.userName,
                    data.data.mobile,
                    data.data.ageStatus,
                    data.data.chat_service)
                if (data.data.open_chat_service == 1) {
                }

                SDKLoginManager.callbackLoginSuccess(data.data)
            }

            // The listener hears of every non-null response, including one for an account being
            // logged off, where no session was stored.
            loginModel.listener?.loginSuccess(data)
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        // codes handled by a listener end here; without one they take the generic error path
        when(data.code){
            20060, 20061 ->{
                loginModel.listener?.let {
                    it.loginVerify(data.msg)
                    return
                }
            }
            2100 ->{
                loginModel.listener?.let {
                    it.bindPhoneAndLogin(data)
                    return
                }
            }

            2101 ->{
                loginModel.listener?.let {
                    it.verifyPhoneLogin(data)
                    return
                }
            }
        }
        // Example: code 500 reaches here, calls onError, shows the message and reports 500 to the
        // SDK; code 2100 with a listener set never gets here.
        loginModel.listener?.onError(data)
        GMToastUtils.show(data.msg)
        SDKLoginManager.callbackLoginDefeat(data.code, data.msg)
    }
}
