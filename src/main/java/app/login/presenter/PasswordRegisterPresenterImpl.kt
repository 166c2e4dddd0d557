/*
 * Registers a password account with type 1. On success it reports the event, saves the account for
 * password login, starts the box token save and closes all activities; on error it reports the
 * code and message, then hands 2100 and 20054 to the view or toasts the message. initAfterView
 * installs the listener and must run before register.
 */
package app.login.presenter

import android.content.Context
import android.util.Log

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean

import app.login.callback.RegisterHelper
import app.login.contract.PasswordRegisterPresenter
import app.login.contract.PasswordRegisterView

import java.util.LinkedHashMap

class PasswordRegisterPresenterImpl : BaseMvpPresenter<PasswordRegisterView>(), PasswordRegisterPresenter {
    var account: String? = null
    var password: String? = null
    val registerHelper = RegisterHelper()


    override fun register(account: String, password: String) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["username"] = account
        params["password"] = password
        params["type"] = 1
        // The fields take the passed values, so onRegisterSuccess saves exactly what was sent.
        this.account = account
        this.password = password
        registerHelper.register(params)
    }

    override fun initAfterView() {
        registerHelper.listener = object : RegisterHelper.RegisterListener {
            override fun onRegisterSuccess(data: ResponseBean<LoginBean>) {
                // Null or empty credentials skip the event, the toast and every save, but
                // activities are still closed below.
                if (account != null && password != null && !account!!.isEmpty() && !password!!.isEmpty()) {
                    DataReportingManage.sendEvent("click_register", "执行注册")
                    GMToastUtils.show("注册成功")
                    val account = account
                    val password = password

                    val sharedPreferences =
                        SDKContextHolder.getContext().getSharedPreferences("sp_account", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putString("account", account)
                    editor.remove("password")
                    // The preferences keep only the account; any earlier password entry is removed
                    // and commit writes synchronously.
                    editor.commit()

                    SavePasswordLoginAccount.saveAccount(this@PasswordRegisterPresenterImpl.account!!, this@PasswordRegisterPresenterImpl.password!!)
                    Log.d("ZXSKConfig", "registerSuccess: ")
                    // The box token request is started for the registered account after the local
                    // saves.
                    BoxTokenSaver().saveBoxToken("" + account)
                }
                BaseActivity.clearAllActivity()
            }

            override fun onRegisterError(data: ResponseBean<*>) {
                DataReportingManage.sendEvent("click_register", "注册信息错误,code:" + data.code + ",msg:" + data.msg)
                // The event above is reported for every code; 2100 goes to bindPhoneAndLogin with
                // the response, 20054 to logOffAccountRegisterError, and any other code only shows
                // a toast.
                when (data.code) {
                    2100 -> view.bindPhoneAndLogin(data)
                    20054 -> view.logOffAccountRegisterError()
                    else -> {
                        GMToastUtils.show(data.msg)
                    }
                }
            }
        }
    }
}
