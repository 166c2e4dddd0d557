/*
 * Runs the change-password screen, where the user enters the current password and a new password
 * twice and submits them to the server. onCreate inflates the layout by name, binds the views in
 * initView and only then attaches listeners in initListener, because the listeners use the
 * lateinit view fields. A submit tap passes a chain of local checks before sendSubmit posts the
 * request. The username and uid always come from the "xqhy_sp_login" preferences, both when
 * checking and when sending. On success the new password is saved for that username and the SDK
 * logs out.
 */
package com.galravex.login.view

import android.content.Context
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.login.request.ChangePasswordRequest
import app.login.sms.AccountCodeHelper
import app.login.sms.InputFormUtils
import app.login.sms.MaxLengthTextWatcher
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount

class ChangePassWordActivity : BaseActivity() {
    /**
     * All view fields are lateinit and assigned only in initView, so touching them before initView
     * has run throws.
     */
    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageView
    private lateinit var tvSubmit: Button
    private lateinit var editNewPwd: EditText
    private lateinit var editPassword: EditText
    private lateinit var editAgainPwd: EditText
    private lateinit var mCheckboxNewPwd: CheckBox
    private lateinit var mCheckboxOldPwd: CheckBox
    private lateinit var mCheckAgainPwd: CheckBox
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_change_pass_word"))
        // initView must come before initListener, since initListener sets listeners and
        // transformation methods on the views it binds.
        initView()
        setWindowBg()
        initListener()
    }

    private fun initListener() {
        AccountCodeHelper.setDebouncedClickListener(ivBack) { finish() }
        // Checks run in order and the first failure shows its toast and stops, so the user sees
        // one message per tap and sendSubmit runs only when every check passes.
        AccountCodeHelper.setDebouncedClickListener(tvSubmit) {
            if (editPassword.text.toString().length == 0) {
                AccountCodeHelper.showToast(this, getString(ProxyUtils.getString(this, "please_input_password")))
                return@setDebouncedClickListener
            }
            if (editNewPwd.text.toString().length == 0) {
                AccountCodeHelper.showToast(this, getString(ProxyUtils.getString(this, "please_input_new_password")))
                return@setDebouncedClickListener
            }
            // A new password "abc12" has length 5, so it is refused here even if it would pass the
            // later character check.
            if (editNewPwd.text.toString().length < 6) {
                AccountCodeHelper.showToast(this, getString(ProxyUtils.getString(this, "password_size")))
                return@setDebouncedClickListener
            }
            // A mismatch is reported before the character check, so "abc123" against "abc124"
            // shows input_new_pwd_error.
            if (editNewPwd.text.toString() != editAgainPwd.text.toString()) {
                AccountCodeHelper.showToast(this, getString(ProxyUtils.getString(this, "input_new_pwd_error")))
                return@setDebouncedClickListener
            }
            if (!InputFormUtils.isAlphanumericMixed(editNewPwd.text.toString())) {
                AccountCodeHelper.showToast(this,getString(ProxyUtils.getString(this, "numberAndEnglish")))
                return@setDebouncedClickListener
            }
            // Compares the new password with the stored username; a missing username reads as an
            // empty string, which the earlier empty check means can never equal the new password.
            if (SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    .getString("username", "")!! == editNewPwd.text.toString()) {
                AccountCodeHelper.showToast(this,getString(ProxyUtils.getString(this, "account_and_password_cannot_be_the_same")))
                return@setDebouncedClickListener
            }
            sendSubmit()
        }

        // All three fields start masked, matching the unchecked state of their checkboxes.
        editNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
        editAgainPwd.transformationMethod = PasswordTransformationMethod.getInstance()
        editPassword.transformationMethod = PasswordTransformationMethod.getInstance()
        // Checked shows plain text and unchecked masks it again; each checkbox controls only its
        // own field.
        mCheckAgainPwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                editAgainPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            else{
                editAgainPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Moves the caret back to the end of the text after the transformation method is
            // swapped.
            editAgainPwd.setSelection(editAgainPwd.text.length)
        }
        mCheckboxNewPwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                editNewPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            else{
                editNewPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            editNewPwd.setSelection(editNewPwd.text.length)
        }
        mCheckboxOldPwd.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                editPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            else{
                editPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            editPassword.setSelection(editPassword.text.length)
        }
    }

    private fun initView() {
        tvTitle = findViewById(ProxyUtils.getControl(this, "title"))
        ivBack = findViewById(ProxyUtils.getControl(this, "back"))
        tvSubmit = findViewById(ProxyUtils.getControl(this, "tv_submit"))
        editNewPwd = findViewById(ProxyUtils.getControl(this, "edit_new_password"))
        editPassword = findViewById(ProxyUtils.getControl(this, "edit_old_password"))
        editAgainPwd = findViewById(ProxyUtils.getControl(this, "edit_new_again_password"))
        mCheckboxNewPwd = findViewById(ProxyUtils.getControl(this, "checkbox_new_password"))
        mCheckboxOldPwd = findViewById(ProxyUtils.getControl(this, "checkbox_old_password"))
        mCheckAgainPwd = findViewById(ProxyUtils.getControl(this, "checkbox_new_again_password"))
        tvTitle.setText(getString(ProxyUtils.getString(this, "change_password")))
        // Spaces are blocked in all three fields before the length and button bindings are added.
        InputFormUtils.blockSpaceInput(editAgainPwd)
        InputFormUtils.blockSpaceInput(editNewPwd)
        InputFormUtils.blockSpaceInput(editPassword)
        // These counters on InputFormUtils are set to 0 right before bindThreeFieldButton, so
        // values left from an earlier use of the object do not carry into this screen.
        InputFormUtils.lengthA = 0
        InputFormUtils.lengthB = 0
        InputFormUtils.lengthC = 0
        InputFormUtils.bindThreeFieldButton(this,editPassword, editNewPwd, editAgainPwd, tvSubmit)
        // The same limit of 20 is applied to all three fields, so a valid new password is 6 to 20
        // characters.
        val maxLength = 20 // 设置最大长度为 20
        editPassword.addTextChangedListener(MaxLengthTextWatcher(maxLength, editPassword, this))
        editNewPwd.addTextChangedListener(MaxLengthTextWatcher(maxLength, editNewPwd, this))
        editAgainPwd.addTextChangedListener(MaxLengthTextWatcher(maxLength, editAgainPwd, this))
    }
    private fun sendSubmit() {
        val request: AbsBaseRequest = ChangePasswordRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestSuccess(data: ResponseBean<*>) {
                AccountCodeHelper.showToast(this@ChangePassWordActivity, getString(ProxyUtils.getString(this@ChangePassWordActivity, "change_success")))
                // The saved account is keyed by the username read from preferences at success
                // time, paired with the new password still held in editNewPwd.
                val username = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    .getString("username", "")!!
                SavePasswordLoginAccount.saveAccount(username,editNewPwd.text.toString())
                // Logout comes after the account is saved, so the stored login already holds the
                // new password when the session ends.
                SDKLoginManager.logout()
            }

            // A null response shows nothing; otherwise the server's msg is shown as a toast.
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                data?.let { AccountCodeHelper.showToast(this@ChangePassWordActivity, it.msg ) }
            }
        })
        // The body sends the stored username, the old password, the new password and the stored
        // uid, with missing preference values sent as empty strings.
        request.sendPostRequest(mutableMapOf(Pair("username", SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("username", "")!!),
            "password" to editPassword.text.toString(),
            "newpassword" to editNewPwd.text.toString(),
            "uid" to SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_uid", "")!!))

    }



}
