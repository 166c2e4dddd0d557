/*
 * onCreate checks the two password fields, and when they pass, submit posts a
 * ModifyPasswordRequest with the tmpToken extra, the password and the stored uid. On success the
 * stored username is saved with the new password, the earlier reset screens are closed through
 * their static instance fields, a logged-in session is logged out, and this screen closes. On
 * failure the server message is shown and the screen stays open.
 */
package com.galravex.login.view

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import app.login.request.ModifyPasswordRequest
import app.login.sms.AccountCodeHelper
import app.login.sms.InputFormUtils
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.LoginConstants
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount

/**
 * Last step of a password reset (forgot password, or change through the bound phone): a new
 * password twice, sent with the "tmpToken" extra the code check gave.
 */
class SetNewPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_set_new_password"))
        setWindowBg()
        val newPwd = findViewById<EditText>(ProxyUtils.getControl(this, "edit_new_password"))!!
        val againPwd = findViewById<EditText>(ProxyUtils.getControl(this, "edit_new_again_password"))!!
        val submit = findViewById<Button>(ProxyUtils.getControl(this, "tv_submit"))!!
        AccountCodeHelper.setDebouncedClickListener(findViewById<ImageView>(ProxyUtils.getControl(this, "back"))!!) { finish() }
        InputFormUtils.blockSpaceInput(newPwd)
        InputFormUtils.blockSpaceInput(againPwd)
        AccountCodeHelper.setDebouncedClickListener(submit) {
            val password = newPwd.text.toString()
            // The checks run in order, and the first one that fails picks the message key. For
            // example, "abc12" fails on length (5 < 6) even when the repeat differs. Only a
            // password of six or more characters that matches its repeat reaches the
            // isAlphanumericMixed test.
            val error = when {
                password.isEmpty() -> "please_input_new_password"
                password.length < 6 -> "password_size"
                password != againPwd.text.toString() -> "input_new_pwd_error"
                !InputFormUtils.isAlphanumericMixed(password) -> "numberAndEnglish"
                else -> null
            }
            if (error != null) {
                // The chosen key names a string resource that is looked up at runtime through
                // ProxyUtils.
                AccountCodeHelper.showToast(this, getString(ProxyUtils.getString(this, error)))
            } else {
                submit(password)
            }
        }
    }

    private fun submit(password: String) {
        val prefs = getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val request = ModifyPasswordRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                AccountCodeHelper.showToast(this@SetNewPasswordActivity,
                    getString(ProxyUtils.getString(this@SetNewPasswordActivity, "change_success")))
                // The account is saved under the username stored in preferences, which is an empty
                // string when none is stored.
                SavePasswordLoginAccount.saveAccount(prefs.getString("username", "")!!, password)
                // Each earlier screen is finished through its static instance field, and a null
                // instance is skipped.
                FindUserNamePhoneChangePwdActivity.instance?.finish()
                VerifitionActivity.instance?.finish()
                // Logout happens only while LoginConstants.isLogin is set. Otherwise the screen
                // just closes.
                if (LoginConstants.isLogin) SDKLoginManager.logout()
                finish()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                data?.let { AccountCodeHelper.showToast(this@SetNewPasswordActivity, it.msg) }
            }
        })
        // A missing tmpToken extra is sent as an empty string, and a missing stored uid likewise.
        request.sendPostRequest(mutableMapOf(
            "tmpToken" to (intent.getStringExtra("tmpToken") ?: ""),
            "password" to password,
            "uid" to prefs.getString("xqhy_uid", "")!!
        ))
    }
}
