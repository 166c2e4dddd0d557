/*
 * Handles the server reply to a combined bind-phone-and-login request held by a BindPhoneModel. On
 * success it stores the reply's user_cancel value in SDKLoginManager.accountLogOffing. The login
 * is completed only when that value is not 1: the session is saved, the manager is notified and
 * loading is hidden. The model's listener hears about success in both cases, and on failure the
 * listener, a toast and the manager all receive the error.
 */
package app.login.callback

import app.login.session.SessionStore
import sdk.login.ui.widget.floatview.LoadingHelper
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.BindPhoneModel

class BindPhoneLoginCallback(val bindPhoneModel: BindPhoneModel) :
    AbsBaseRequest.CallBack<ResponseBean<LoginBean>?>() {
    public override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
        // A null reply ends here, so the listener is never told about it.
        var responseBean = data ?: return
        SDKLoginManager.accountLogOffing = responseBean.getData().user_cancel
        if (SDKLoginManager.accountLogOffing == null || SDKLoginManager.accountLogOffing != 1) {
            SessionStore.saveLoginInfo(
                responseBean.getData().uid,
                responseBean.getData().token,
                responseBean.getData().userName,
                responseBean.getData().mobile,
                responseBean.getData().ageStatus,
                responseBean.getData().chat_service
            )
            SDKLoginManager.callbackLoginSuccess(responseBean.getData())
            LoadingHelper.getInstance().hide()
        }
        bindPhoneModel.listener?.bindAndLoginSuccess(responseBean)
    }

    public override fun onRequestDefeat(data: ResponseBean<*>) {
        bindPhoneModel.listener?.onError(data)
        GMToastUtils.show(data.getMsg())
        SDKLoginManager.callbackLoginDefeat(data.getCode(), data.getMsg())
    }
}
