/*
 * Collects an account name for the forgotten-password flow and hands it to the
 * ChangePasswordPresenter made in createPresenter, through forgetPassword. setView installs the
 * layout and stores this activity in the static instance; init then binds views through initview
 * and wires the submit and back buttons. The submit handler stops on no network or a Wi-Fi proxy,
 * on an empty field, or on a letterless account whose length is not 11, reporting events on the
 * way. It saves an accepted name in shared preferences before calling the presenter.
 */
package com.galravex.login.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.login.contract.ForgetPasswordPresenter
import app.login.contract.ForgetPasswordView
import app.login.presenter.ChangePasswordPresenter
import app.login.sms.AccountCodeHelper
import app.login.sms.InputFormUtils
import app.login.sms.MaxLengthTextWatcher
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.DataReportingManage

class FindUserNamePhoneChangePwdActivity : BaseMvpActivity<ForgetPasswordPresenter>(), ForgetPasswordView {

    private lateinit var editAccount: EditText
    private lateinit var btnSubmit: Button

    /**
     * Called through ForgetPasswordView; it records only the next-step reporting event.
     */
    override fun changeSuccess() {
        DataReportingManage.sendEvent("click_forgetpassword_next", "执行下一步")
    }

    override fun init() {
        DataReportingManage.sendEvent("open_forgetpassword")
        initview()
        btnSubmit.setOnClickListener {
            // 无网络或使用代理时不可执行下一步
            if (!GMNetworkUtils.isNetworkConnected(this) || GMNetworkUtils.isWifiProxy(this)) {
                GMToastUtils.showLength("网络不给力哦！请检查网络")
                DataReportingManage.sendEvent("open_forgetpassword", "账号信息错误:其他原因无法执行下一步")
                return@setOnClickListener
            }
            //校验用户名
            if (editAccount.text.isEmpty()) {
                AccountCodeHelper.showToast(this, getString(ProxyUtils.getString(this, "please_input_account")))
                return@setOnClickListener
            }
            // Rejects only when both hold. "123456" fails, having no letter and 6 characters;
            // "12345678901" passes on its length of 11; "abc123" passes because it has a letter.
            if (!InputFormUtils.containsLetter(editAccount.text.toString()) && editAccount.text.toString().length != 11) {
                GMToastUtils.show("纯数字的账号无法使用找回密码功能")
                DataReportingManage.sendEvent("open_forgetpassword", "账号信息错误:纯数字的账号无法使用找回密码功能")
                return@setOnClickListener
            }

            //保存用户名
            val username: String = editAccount.text.toString()
            // commit writes synchronously, so the name is already stored under "username" in
            // "xqhy_sp_login" when the presenter request starts.
            val sharedPreferences = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("username", username)
            editor.commit()

            mPresenter.forgetPassword(editAccount.text.toString())
        }
        val back = findViewById<View>(ProxyUtils.getControl(this, "back"))
        AccountCodeHelper.setDebouncedClickListener(back) {
            finish()
        }
    }

    override fun createPresenter(): ForgetPasswordPresenter {
        return ChangePasswordPresenter()
    }

    /**
     * Needs the layout from setView already in place, since every view here is looked up by id in
     * it.
     */
    fun initview() {
        editAccount = findViewById(ProxyUtils.getControl(this, "edit_forget_pwd_account"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_forget_pwd_submit"))

        // 修改标题
        val title = findViewById<TextView>(ProxyUtils.getControl(this, "title"))
        title.text = getString(ProxyUtils.getString(this, "forget_password"))
        InputFormUtils.blockSpaceInput(editAccount)
        // The watcher is given a limit of 20 for this field.
        editAccount.addTextChangedListener(MaxLengthTextWatcher(20, editAccount, this))
        InputFormUtils.bindSingleFieldButton(this, editAccount, btnSubmit)
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_phone_change_passwordone"))
        // Overwritten each time a screen is set up, so it refers to the latest one.
        instance = this
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }

    companion object {
        @JvmStatic
        var instance: FindUserNamePhoneChangePwdActivity? = null
    }
}
