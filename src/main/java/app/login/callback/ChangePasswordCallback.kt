/*
 * Delivers the outcome of a password change to the ChangePassWordModel listener, and on success
 * also passes the reply's data to SDKLoginManager.
 */
package app.login.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.model.ChangePassWordModel

class ChangePasswordCallback(val changePassWordModel: ChangePassWordModel) :
    AbsBaseRequest.CallBack<ResponseBean<ChangePhoneBean>?>() {
    public override fun onRequestSuccess(data: ResponseBean<ChangePhoneBean>?) {
        // A null reply is dropped, so neither the listener nor the manager hears about it.
        val responseBean = data ?: return
        changePassWordModel.listener?.onPasswordChanged(responseBean)
        SDKLoginManager.callbackChangeSuccess(responseBean.getData())
    }

    public override fun onRequestDefeat(data: ResponseBean<*>) {
        changePassWordModel.listener?.onError(data)
    }
}
