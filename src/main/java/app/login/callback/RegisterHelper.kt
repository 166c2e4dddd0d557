/*
 * Sends a registration request. A non-null response stores the session as a login does, marks the
 * user as newly registered and reports success to the SDK before the listener.
 */
package app.login.callback

import app.login.request.RegisterRequest
import app.login.session.SessionStore
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean

class RegisterHelper {

    var listener: RegisterListener? = null

    /**
     * The callback is attached before sending, and the listener is read only when the response
     * arrives, so it may be set after register is called.
     */
    fun register(params : MutableMap<String, Any>) {
        val registerRequest = RegisterRequest()
        registerRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>?>() {
            override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                if (data != null) {
                    SessionStore.saveLoginInfo(data.data.uid,
                        data.data.token,
                        data.data.userName,
                        data.data.mobile,
                        data.data.ageStatus,
                        data.data.chat_service)
                    if (data.data.open_chat_service == 1) {
                    }
                    data.data.isReigster = 1 //注册成功
                    SDKLoginManager.callbackLoginSuccess(data.data)

                    listener?.onRegisterSuccess(data)
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                listener?.onRegisterError(data)
            }

        })
        // This writes into the caller's map, replacing any existing value under this key.
        params["_client_env"] = HttpConstant.CLIENT_ENV
        registerRequest.sendPostRequest(params)
    }

    interface RegisterListener {
        fun onRegisterSuccess(data: ResponseBean<LoginBean>)
        fun onRegisterError(data: ResponseBean<*>)
    }
}
