/*
 * Registers through RegisterHelper and, on success, remembers the account for password login and
 * closes all activities. The account and password fields come from the view's data bundle in
 * initBeforeView, not from register's arguments, and initBeforeView must run before register
 * because it installs the helper's listener.
 */
package app.login.presenter

import android.content.Context
import app.login.callback.RegisterHelper
import app.login.contract.KeyRegisterPresenter
import app.login.contract.AccountPwdView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean

/**
 * description：账号密码注册登录presenter
 */
class KeyRegisterPresenterImpl : BaseMvpPresenter<AccountPwdView>(), KeyRegisterPresenter {
    private var account: String? = null
    private var password: String? = null
    private val registerHelper = RegisterHelper()
    override fun initBeforeView() {
        // Without a bundle both fields stay null; a bundle without the keys gives empty strings.
        // Either way the success path saves nothing.
        if (view.getData() != null) {
            account = view.getData()?.getString("account", "")
            password = view.getData()?.getString("password", "")
        }
        registerHelper.listener = object : RegisterHelper.RegisterListener {
            override fun onRegisterSuccess(data: ResponseBean<LoginBean>) {
                if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {
                    // 保存登录数据缓存
                    val sharedPreferences = SDKContextHolder.getContext()
                        .getSharedPreferences("sp_account", Context.MODE_PRIVATE)
                    val edit = sharedPreferences.edit()
                    edit.putString("account", account)
                    // The preferences keep only the account, and any earlier password entry is
                    // removed; commit writes synchronously before SavePasswordLoginAccount runs.
                    edit.remove("password")
                    edit.commit()

                    /*缓存注册登录的账号密码*/
                    SavePasswordLoginAccount.saveAccount(account!!, password!!)
                }
                // Runs even when nothing was saved, so every successful registration closes all
                // activities.
                BaseActivity.clearAllActivity()
            }

            override fun onRegisterError(data: ResponseBean<*>) {
                // Errors only show the server message as a toast; the view is not called.
                GMToastUtils.show(data.msg)
            }
        }
    }

    override fun register(account: String, password: String) {
        // The keys are the request's parameter names, and LinkedHashMap keeps username before
        // password in the order they are put.
        val map = LinkedHashMap<String, Any>()
        map["username"] = account
        map["password"] = password
        //执行注册
        registerHelper.register(map)
    }

    /**
     * 获取注册登录账号
     */
    override fun getAccount(): String? {
        return account
    }

    override fun getPassword(): String? {
        return password
    }
}
