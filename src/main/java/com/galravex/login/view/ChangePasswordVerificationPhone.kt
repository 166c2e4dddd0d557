/*
 * Lets the user confirm a code sent to the phone number saved under "xqhy_phone" in the
 * "xqhy_sp_login" preferences, then opens SetNewPasswordActivity. onCreate inflates the layout,
 * publishes the screen through the companion instance, and runs initView before initData, because
 * initData attaches listeners to the lateinit views that initView assigns. The send button asks
 * SmsCodeHelper for a code. The submit button posts the stored phone, the stored uid and the typed
 * code through VerifyCodeV2Request. On success it forwards the response data as the "tmpToken"
 * extra and closes itself.
 */
package com.galravex.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

import app.login.request.VerifyCodeV2Request
import app.login.sms.AccountCodeHelper
import app.login.sms.InputFormUtils
import app.login.sms.MaxLengthTextWatcher
import app.login.sms.SmsCodeHelper

class ChangePasswordVerificationPhone : BaseActivity() {
    /**
     * These views are lateinit and are assigned only in initView, so any use before onCreate
     * reaches initView throws UninitializedPropertyAccessException.
     */
    private lateinit var back: ImageView
    private lateinit var sendCode: TextView
    private lateinit var phone: TextView
    private lateinit var code: EditText
    private lateinit var btnSubmit: Button

    fun initData() {
        back.setOnClickListener { finish() }
        // The number is read from preferences each time the button is pressed rather than from the
        // phone view, because that view only holds the masked form.
        AccountCodeHelper.setDebouncedClickListener(sendCode) {
            val tel = SDKContextHolder.getContext()
                    .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    .getString("xqhy_phone", "")!!
            // When no number has been stored, a prompt toast is shown and no SMS request is made.
            if (tel.isNullOrEmpty()) {
                GMToastUtils.show(resources.getString(ProxyUtils.getString(this@ChangePasswordVerificationPhone, "please_input_phone")))
            } else {
                SmsCodeHelper.sendPhoneCode(sendCode, tel)
            }
        }
        btnSubmit.setOnClickListener(View.OnClickListener {
            // An empty code stops here with a toast; length limits are handled separately by the
            // text watcher.
            if (code.text == null || code.text.isEmpty()) {
                GMToastUtils.show(resources.getString(ProxyUtils.getString(this@ChangePasswordVerificationPhone, "input_code")))
                return@OnClickListener
            }
            sendChangeRequest()
        })
    }

    fun initView() {
        back = findViewById(ProxyUtils.getControl(this, "iv_back"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_login"))
        phone = findViewById(ProxyUtils.getControl(this, "et_account"))
        sendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        code = findViewById(ProxyUtils.getControl(this, "et_code"))
        //绑定手机号的控件初始化
        val phone = SDKContextHolder.getContext()
                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                .getString("xqhy_phone", "")!!
        // Only the masked form of the stored number is put on screen; the full number stays in
        // preferences.
        val masked = InputFormUtils.maskPhone(phone)
        this.phone.text = masked
        //绑定输入验证码的监听器
        InputFormUtils.soleLength = 0
        InputFormUtils.bindSingleFieldButton(this, code, btnSubmit)
        //输入验证码校验长度
        code.addTextChangedListener(MaxLengthTextWatcher(6, code, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "changepassword_verphone"))
        // Set before initView runs, so other code can reach this screen through the static
        // instance while it is being built.
        instance = this
        initView()
        setWindowBg()
        initData()
    }

    fun sendChangeRequest() {
        val request = VerifyCodeV2Request()
        // The callback is attached before sendPostRequest is called, so the request has its
        // handlers before it is sent.
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestDefeat(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
            }

            // If the response or its data is null, toString gives the text "null", and that text
            // is what is passed on as tmpToken.
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                GMToastUtils.show("验证成功")
                startActivity(
                        Intent(this@ChangePasswordVerificationPhone, SetNewPasswordActivity::class.java)
                                .putExtra("tmpToken", data?.data.toString())
                )
                // Finishing here removes this screen from the back stack, so Back from the next
                // screen does not return to it.
                finish()
            }
        })
        // Both values are read with an empty-string default, so a missing key sends "" rather than
        // failing.
        val phone = SDKContextHolder.getContext()
                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                .getString("xqhy_phone", "")!!
        val uid = SDKContextHolder.getContext()
                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                .getString("xqhy_uid", "")!!
        // The map mixes strings with the Int 1 for "event", so its type is inferred as
        // MutableMap<String, Any>.
        request.sendPostRequest(mutableMapOf(
                "phone" to phone,
                "code" to code.text.toString(),
                "uid" to uid,
                "event" to 1
        ))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }

    companion object {
        @JvmStatic
        var instance: ChangePasswordVerificationPhone? = null
    }
}
