/*
 * Verifies the user's current phone number by SMS before letting them change it. The number and
 * uid come from the "xqhy_sp_login" preferences, the number is shown masked, and a code can be
 * requested for it. Submitting posts the phone, the typed code, the uid and event 1 through
 * VerifyCodeV2Request. On success the screen hands off to ChangePhoneActivity. setView binds every
 * lateinit view that init later uses, so setView must run before init.
 */
package com.galravex.login.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import app.login.sms.AccountCodeHelper
import app.login.sms.InputFormUtils
import app.login.sms.MaxLengthTextWatcher
import app.login.sms.SmsCodeHelper
import app.login.request.VerifyCodeV2Request
import app.login.contract.IdentityPresenter
import app.login.contract.IdentityView
import app.login.presenter.VerificationPresenter

class ChangephoneVerifitionActivity : BaseMvpActivity<IdentityPresenter>(), IdentityView {
    private lateinit var back: ImageView
    private lateinit var btnSubmit: Button
    private lateinit var code: EditText
    private lateinit var phone: TextView
    private lateinit var sendCode: TextView
    /**
     * Builds and posts the verification request, reading the phone and uid from the same
     * preferences that init used to fill the masked display.
     */
    private fun sendSubmit() {
        var verifyCodeV2Request = VerifyCodeV2Request()
        verifyCodeV2Request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                // On success this opens ChangePhoneActivity and then finishes, so pressing back
                // there does not return to this screen.
                startActivity(
                    Intent(
                        this@ChangephoneVerifitionActivity,
                        ChangePhoneActivity::class.java
                    )
                )
                finish()
            }
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                // A toast with the server's message appears only when the failed response is
                // non-null; a null response fails without any feedback.
                data?.let { AccountCodeHelper.showToast(this@ChangephoneVerifitionActivity, it.msg) }
            }
        })
        verifyCodeV2Request.sendPostRequest(
            mutableMapOf(
                "phone" to SDKContextHolder.getContext()
                    .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    .getString("xqhy_phone", "")!!,
                "code" to code.text,
                "uid" to SDKContextHolder.getContext()
                    .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    .getString("xqhy_uid", "")!!,
                "event" to 1,
            )
        )
    }

    override fun init() {
        // When the key is absent, the default "" is returned, so the !! does not throw and an
        // empty string is masked.
        val phone = SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            .getString("xqhy_phone", "")!!
        val maskphone=InputFormUtils.maskPhone(phone)
        this.phone.text=maskphone
        AccountCodeHelper.setDebouncedClickListener(back) {
            finish()
        }
        // The code is always sent to the stored number, not to anything typed on this screen.
        SmsCodeHelper.setDebouncedClickListener(sendCode) {
            SmsCodeHelper.sendPhoneCode(
                sendCode,
                SDKContextHolder.getContext()
                    .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                    .getString("xqhy_phone", "")!!
            )
        }
        btnSubmit.setOnClickListener {
            // A blank code shows the localized "input_code" prompt instead of sending a request.
            if (code.text.toString().isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
                return@setOnClickListener
            }
            sendSubmit()
        }
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_verify_phone"))
        // The companion's instance field holds the most recently created activity, so other code
        // can reach it.
        instance=this
        back = findViewById(ProxyUtils.getControl(this, "iv_back"))!!
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_login"))!!
        code = findViewById(ProxyUtils.getControl(this, "et_code"))!!
        phone = findViewById(ProxyUtils.getControl(this, "et_account"))!!
        sendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))!!
        // soleLength is reset to 0 before bindSingleFieldButton ties the submit button to the code
        // field.
        InputFormUtils.soleLength=0
        InputFormUtils.bindSingleFieldButton(this,code, btnSubmit)
        code.addTextChangedListener(MaxLengthTextWatcher(6, code, this));
    }

    /**
     * VerificationPresenter supplies the IdentityPresenter that the base activity requires.
     */
    override fun createPresenter(): IdentityPresenter {
        return VerificationPresenter()
    }

    override fun changeSuccess() {

    }
    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        var instance: ChangephoneVerifitionActivity? = null
    }
}
