/*
 * Forwards the result of a plain phone-binding request to the listener on a BindPhoneModel, if one
 * is set; the reply body is ignored on success.
 */
package app.login.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.model.BindPhoneModel

/**
 * 绑定手机号回调
 */
class BindPhoneCallback(val bindPhoneModel: BindPhoneModel) :
    AbsBaseRequest.CallBack<ResponseBean<*>?>() {
    override fun onRequestSuccess(data: ResponseBean<*>?) {
        bindPhoneModel.listener?.bindSuccess()
    }

    public override fun onRequestDefeat(data: ResponseBean<*>) {
        bindPhoneModel.listener?.onError(data)
    }
}
