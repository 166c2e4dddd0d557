/*
 * Handles a phone-login response much like the password login, but tells the listener before
 * checking the log-off flag and dismisses the shared loading indicator. On failure it neither
 * routes by code nor shows a toast.
 */
package app.login.callback

import sdk.login.ui.widget.floatview.LoadingHelper
import app.login.session.SessionStore
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel

class PhoneLoginCallBack(private val model: LoginModel) : AbsBaseRequest.CallBack<ResponseBean<LoginBean>?>() {
    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
        data?.let {
            SDKLoginManager.accountLogOffing = data.data.user_cancel
            model.listener?.loginSuccess(data)
            // an account being logged off does not get a stored session
            SDKLoginManager.accountLogOffing?.let {
                if (it == 1){
                    return
                }
            }
            SessionStore.saveLoginInfo(
                data.data.uid,
                data.data.token,
                data.data.userName,
                data.data.mobile,
                data.data.ageStatus,
                data.data.chat_service
            )
            if (data.data.open_chat_service == 1) {
            }

            SDKLoginManager.callbackLoginSuccess(data.data)
            LoadingHelper.getInstance().dismiss()
        }

    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        model.listener?.onError(data)

        SDKLoginManager.callbackLoginDefeat(data.code, data.msg)
        LoadingHelper.getInstance().dismiss()
    }
}
