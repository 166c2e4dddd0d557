/*
 * Checks a phone, code and uid by posting them through a new VerifyCodeV3Request whose
 * VerificationCallBack is given verificationModel. initAfterView installs the listener on that
 * model, so it must run before checkIdentity for outcomes to be handled. On success the listener
 * logs a report event and calls view.changeSuccess. On error it logs the server code and msg and
 * shows the msg as a toast.
 */
package app.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.model.VerificationModel
import app.login.callback.VerificationCallBack
import app.login.contract.IdentityPresenter
import app.login.contract.IdentityView
import app.login.request.VerifyCodeV3Request

internal class VerificationPresenter : BaseMvpPresenter<IdentityView>(), IdentityPresenter {

    /**
     * This field is a var, but the listener is set only on the instance present when initAfterView
     * runs. A replacement model would lack it, because checkIdentity reads the field afresh on
     * each call.
     */
    var verificationModel = VerificationModel()

    override fun initAfterView() {
        //事件回调
        verificationModel.listener = object : VerificationModel.VerificationListener {

            override fun onSuccess() {
                DataReportingManage.sendEvent("click_verify_next", "执行下一步")
                view.changeSuccess()
            }

            override fun onError(data: ResponseBean<*>) {
                DataReportingManage.sendEvent("click_verify_next", "账号信息错误,code:" + data.code + ",msg:" + data.msg)
                GMToastUtils.show(data.msg)
            }

        }

    }

    override fun checkIdentity(phone: String, code: String, uid: String) {
        val params = mutableMapOf<String, Any>()
        params["phone"] = phone
        params["code"] = code
        params["uid"] = uid
        // Copied into a local so that inside apply, where the receiver is the request, the name
        // clearly means the presenter's model.
        val verificationModel = this@VerificationPresenter.verificationModel
        // A new request and callback are built for each call, and nothing is kept between calls.
        VerifyCodeV3Request().apply {
            setCallBack(VerificationCallBack(verificationModel))
        }.sendPostRequest(params)
    }

}
