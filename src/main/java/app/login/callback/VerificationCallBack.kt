/*
 * Reports verification results to the model's listener, whose success callback runs even for a
 * null response; a non-null one also sends its code and the text of its data to the SDK.
 */
package app.login.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.model.VerificationModel

class VerificationCallBack(val model: VerificationModel) : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
    override fun onRequestSuccess(data: ResponseBean<*>?) {
        model.listener?.onSuccess()
        if(data != null){
            SDKLoginManager.callbackSetSuccess(data.code,data.data.toString())
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        model.listener?.onError(data)
    }
}
