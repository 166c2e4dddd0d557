/*
 * Sends a phone-and-code login as a POST request and turns the result into view updates and
 * toasts. initAfterView sets a listener on the shared LoginModel. login then builds the request
 * map and passes that same model to PhoneLoginCallBack. On success, the attached view is told
 * first, and the success toast is skipped while an account log-off is in progress. On error, the
 * server message is shown as a toast and an event is reported.
 */
package app.login.presenter

import app.login.callback.PhoneLoginCallBack
import app.login.contract.CodeLoginPresenter
import app.login.contract.LoginView
import app.login.request.PhoneLoginV4aRequest
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel

/**
 * description：登录 presenter
 */
class LoginPresenter : BaseMvpPresenter<LoginView>(), CodeLoginPresenter {
    private val loginModel = LoginModel()

    override fun initAfterView() {
        super.initAfterView()
        loginModel.listener = object : LoginModel.LoginListener {
            override fun loginSuccess(data: ResponseBean<LoginBean>) {
                if (isViewAttached()) {
                    getView().loginSuccess(data)
                }
                /*登出中的话，不提示了*/
                val accountLogOffing = SDKLoginManager.accountLogOffing
                // The toast is skipped only when the flag equals 1. A null flag or any other value
                // still shows it, and the view callback above has already run in either case.
                if (accountLogOffing != null && accountLogOffing == 1) {
                    return
                }
                GMToastUtils.show("登录成功")
            }

            // Verification, phone-verify and bind-phone results are accepted here but ignored.
            override fun loginVerify(msg: String) {
            }

            override fun verifyPhoneLogin(data: ResponseBean<*>) {
            }

            override fun bindPhoneAndLogin(data: ResponseBean<*>) {
            }

            override fun onError(data: ResponseBean<*>) {
                //执行登录，提示错误
                GMToastUtils.show(data.getMsg())
                DataReportingManage.sendEvent("click_freelogin_login", "执行登录,code:${data.getCode()},msg:${data.getMsg()}")
            }
        }
    }

    override fun login(phone: String, code: String, isCancel: Int) {
        // The user fields go in first. The fixed SDK identifiers are added just before the request
        // is sent.
        val map = LinkedHashMap<String, Any>()
        map["phone"] = phone
        map["code"] = code
        map["is_cancel"] = isCancel
        val request = PhoneLoginV4aRequest()
        request.setCallBack(PhoneLoginCallBack(loginModel))

        map["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
        map["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
        map["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
        map["_client_env"] = HttpConstant.CLIENT_ENV
        request.sendPostRequest(map)
    }
}
