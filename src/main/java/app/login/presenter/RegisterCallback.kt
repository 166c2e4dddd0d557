/*
 * Handles the result of a register request made with the given account and password. A failure
 * only reaches the presenter's view, and a null success body does nothing. A success notifies the
 * view and stores the returned session fields in SessionStore. It then marks the bean as a
 * registration, reports login success and records a click event. It caches the account name in
 * sp_account while clearing any stored password, then saves the account through
 * SavePasswordLoginAccount and BoxTokenSaver. Finally it closes all activities.
 */
package app.login.presenter

import android.content.Context
import app.login.session.SessionStore
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean

class RegisterCallback(
    private val presenter: RegisterPresenter,
    private val account: String,
    private val password: String
) :
    AbsBaseRequest.CallBack<ResponseBean<LoginBean>?>() {
    override fun onRequestDefeat(data: ResponseBean<*>) {
        RegisterPresenter.fetchView(presenter)?.onHandleRegisterError(data)
    }

    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
        if (null != data) {
            RegisterPresenter.fetchView(presenter)?.onHandleRegisterSuccess(data)
            val loginBean = data.data
            val uid = loginBean.uid
            val token = loginBean.token

            /*注册和密码登录 保存用户名称和手机号*/
            val username = loginBean.userName
            val mobile = loginBean.mobile

            /*返回防沉迷状态*/
            val ageStatus = loginBean.ageStatus

            val chat_service = loginBean.chat_service
            SessionStore.saveLoginInfo(
                uid,
                token,
                username,
                mobile,
                ageStatus,
                chat_service
            )
            // This flag is set before callbackLoginSuccess, which receives this same bean object,
            // so the receiver sees it marked as a registration.
            loginBean.isReigster = 1
            SDKLoginManager.callbackLoginSuccess(data.data)

            //点击注册
            DataReportingManage.sendEvent("click_register", "执行注册")

            // 保存登录数据缓存
            val sharedPreferences = SDKContextHolder.getContext()
                .getSharedPreferences("sp_account", Context.MODE_PRIVATE)
            val edit = sharedPreferences.edit()
            edit.putString("account", account)
            edit.remove("password")
            // commit writes synchronously, so the cached account is on disk before the activities
            // are cleared below.
            edit.commit()

            SavePasswordLoginAccount.saveAccount(account, password)

            // 设置盒子账号，其他项给默认值
            BoxTokenSaver().saveBoxToken(account)
            // 登录成功，关闭所有页面; 登录框和注册框
            BaseActivity.clearAllActivity()
        }
    }
}
