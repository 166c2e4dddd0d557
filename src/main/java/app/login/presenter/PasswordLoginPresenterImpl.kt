/*
 * Drives the password login screen. initBeforeView loads the saved accounts, initAfterView shows
 * the drop-down if any exist and installs the LoginModel listener that routes each outcome to the
 * view, and loginWithPassword keeps its credentials and posts the login request. On success the
 * credentials are remembered unless SDKLoginManager.accountLogOffing is 1.
 */
package app.login.presenter

import android.content.Context

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.db.login.PasswordLoginBean
import com.galravex.lib.db.login.PasswordLoginSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel

import app.login.callback.ChangePhoneStub
import app.login.callback.LoginCallBack
import app.login.contract.PasswordLoginPresenter
import app.login.contract.PasswordLoginView
import app.login.request.LoginV2Request

import java.util.LinkedHashMap

class PasswordLoginPresenterImpl : BaseMvpPresenter<PasswordLoginView>(), PasswordLoginPresenter {
    val loginModel: LoginModel = LoginModel()
    var account: String? = null
    var password: String? = null
    val callbackHelper = ChangePhoneStub()
    /**
     * Handed out as is by getPasswordLoginList, so a caller that removes rows from it changes this
     * list too.
     */
    var savedAccounts: MutableList<PasswordLoginBean> = arrayListOf()

    override fun initAfterView() {

        // Decided once, after the view is attached; later deletions do not call
        // showAccountDropDownList from here.
        if (savedAccounts.size > 0) {
            if (isViewAttached) view.showAccountDropDownList(true)
        } else {
            if (isViewAttached) view.showAccountDropDownList(false)
        }

        loginModel.listener = object : LoginModel.LoginListener {

            override fun loginSuccess(data: ResponseBean<LoginBean>) {
                // Each view call checks isViewAttached because answers can arrive after the view
                // has gone.
                if (isViewAttached) view.loginSuccess(data)

                // credentials are only remembered when the account is not being logged off
                val accountLogOffing = SDKLoginManager.accountLogOffing
                // A null flag or any value other than 1 lets the credentials be saved; with 1 the
                // view still gets loginSuccess but nothing is stored.
                if (accountLogOffing == null || accountLogOffing != 1) {
                    // An empty or missing account or password skips the saving.
                    if (account == null || account!!.isEmpty() || password == null || password!!.isEmpty()) {
                    } else {
                        // The properties are vars and cannot be smart-cast, hence the !! below
                        // after the checks above.
                        val account = account
                        val password = password

                        val sharedPreferences =
                            SDKContextHolder.getContext().getSharedPreferences("sp_account", Context.MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        editor.putString("account", account)
                        // Only the account goes into the preferences; any stored password key is
                        // removed, and commit writes synchronously.
                        editor.remove("password")
                        editor.commit()

                        SavePasswordLoginAccount.saveAccount(account!!, password!!)
                    }
                }
            }

            override fun onError(data: ResponseBean<*>) {
                if (isViewAttached) view.loginError(data)
                // Errors reach the view and are also shown as a toast with the server message.
                GMToastUtils.show(data.msg)
            }

            override fun loginVerify(msg: String) {
                if (isViewAttached) view.loginVerify(msg)
            }

            override fun bindPhoneAndLogin(data: ResponseBean<*>) {
                if (isViewAttached) view.bindPhoneAndLogin(data)
            }

            override fun verifyPhoneLogin(data: ResponseBean<*>) {
                if (isViewAttached) view.verifyPhoneLogin(data)
            }
        }
        // Both ChangePhoneStub callbacks are empty, so its results have no effect here.
        callbackHelper.setListener(object : ChangePhoneStub.Listener {

            override fun changePhoneSuccess(data: ChangePhoneBean?) {
            }

            override fun onChangeError(data: ResponseBean<*>?) {
            }
        })
    }

    override fun initBeforeView() {
        // addAll appends, so each call adds the stored rows again; initAfterView then reads the
        // filled list.
        val passwordLoginSqls = PasswordLoginSql.query()
        if (passwordLoginSqls.isNotEmpty()) {
            savedAccounts.addAll(passwordLoginSqls)
        }
    }

    /**
     * 账号密码登录
     */
    override fun loginWithPassword(
        account: String,
        password: String,
        deviceId: String,
        isCancel: Int
    ) {
        // LinkedHashMap keeps the parameters in the order they are put.
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["username"] = account
        params["password"] = password
        params["device_id"] = deviceId
        params["is_cancel"] = isCancel
        // Kept so loginSuccess saves the credentials this request used; a second login before the
        // first answers replaces them.
        this.account = account
        this.password = password
        val request: AbsBaseRequest = LoginV2Request()
        request.setCallBack(LoginCallBack(loginModel))
        // Game, channel, signature and client environment are read from HttpConstant at call time,
        // so they must be set before a login is sent.
        params["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
        params["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
        params["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
        params["_client_env"] = HttpConstant.CLIENT_ENV
        request.sendPostRequest(params)
    }

    override fun getPasswordLoginList(): List<PasswordLoginBean> {
        return savedAccounts
    }

}
