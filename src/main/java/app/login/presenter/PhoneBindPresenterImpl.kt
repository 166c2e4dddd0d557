/*
 * Binds a phone number to an account through two requests. bindAccount binds the phone and logs
 * in, sending the phone, code, utoken, is_cancel and fixed SDK constants. bindPhone binds the
 * phone to the stored account, sending the uid and token read from the "xqhy_sp_login"
 * preferences. Both callbacks wrap the same bindPhoneModel, whose listener is set in
 * initAfterView, so that method must run first. Calls to the view check isViewAttached first, but
 * toasts are shown either way.
 */
package app.login.presenter

import android.content.Context

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.BindPhoneModel

import app.login.callback.BindPhoneCallback
import app.login.callback.BindPhoneLoginCallback
import app.login.callback.LoginStub
import app.login.contract.BindAccountPresenter
import app.login.contract.BindAccountView
import app.login.request.BindPhoneLoginRequest
import app.login.request.BindPhoneRequest

import java.util.LinkedHashMap

class PhoneBindPresenterImpl : BaseMvpPresenter<BindAccountView>(), BindAccountPresenter {
    val callbackHolder = LoginStub()
    val bindPhoneModel = BindPhoneModel()

    //绑定手机号登录
    override fun bindAccount(phone: String, code: String, isCancel: Int, uToken: String) {
        val requestParams: MutableMap<String, Any> = LinkedHashMap()
        requestParams["phone"] = phone
        requestParams["code"] = code
        requestParams["utoken"] = uToken
        requestParams["is_cancel"] = isCancel
        val request: AbsBaseRequest = BindPhoneLoginRequest()
        request.setCallBack(BindPhoneLoginCallback(bindPhoneModel))
        // The SDK identification constants only need to be in the map before sendPostRequest;
        // putting them after setCallBack has no effect on that.
        requestParams["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
        requestParams["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
        requestParams["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
        requestParams["_client_env"] = HttpConstant.CLIENT_ENV
        request.sendPostRequest(requestParams)
    }

    override fun bindPhone(phone: String, code: String) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["phone"] = phone
        params["code"] = code
        val uidPreferences = SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        // A missing key gives "", so the request then sends an empty uid. The value is the one
        // ChangePasswordPresenter saves on success.
        val uid = uidPreferences.getString("xqhy_uid", "")!!

        params["uid"] = uid

        // This reads the same preferences file as the uid, under the "X-Token" key, and also falls
        // back to "".
        val tokenPreferences = SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val token = tokenPreferences.getString("X-Token", "")!!
        params["token"] = token
        val request: AbsBaseRequest = BindPhoneRequest()
        request.setCallBack(BindPhoneCallback(bindPhoneModel))
        request.sendPostRequest(params)
    }

    override fun initAfterView() {
        // Every method of this listener is empty, so events from callbackHolder have no effect in
        // this presenter.
        callbackHolder.setListener(object : LoginStub.Listener {
            override fun bindSuccess() {}
            override fun loginSuccess(model: ResponseBean<LoginBean>?) {}
            override fun registerSuccess(model: ResponseBean<LoginBean>?) {}
            override fun loginError(data: ResponseBean<*>?) {}
        })
        bindPhoneModel.listener = object : BindPhoneModel.BindPhoneListener {
            override fun bindSuccess() {
                if (isViewAttached) view.bindSuccess()
                GMToastUtils.show("绑定成功")
            }

            override fun bindAndLoginSuccess(data: ResponseBean<LoginBean>) {
                if (isViewAttached) view.bindAndLoginSuccess(data)

                val accountLogOffing = SDKLoginManager.accountLogOffing
                // The login toast is skipped only when accountLogOffing is exactly 1. For example,
                // null or 0 shows the toast, and 1 suppresses it.
                if (accountLogOffing == null || accountLogOffing != 1) {
                    GMToastUtils.show("登录成功")
                }
            }

            // Errors from either request only show the server message; the view is not notified.
            override fun onError(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
            }
        }
    }
}
