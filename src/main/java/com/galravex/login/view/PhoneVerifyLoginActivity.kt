/*
 * Logs in by verifying an SMS code for a phone number. setView reads the phone and token from
 * intent extras and binds the views and the spinner; init, which uses those views, wires the back,
 * send-code and submit buttons. Submitting builds a request map and hands it to the presenter's
 * model together with a PhoneVerifyLoginCallback. Results come back through verifyPhoneLoginSuccess or
 * verifyPhoneLoginError. Success stores the session, notifies SDKLoginManager and closes the
 * screen with RESULT_OK, while failure reports the error and leaves the screen open.
 */
package com.galravex.login.view

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import java.util.LinkedHashMap
import app.login.contract.PhoneVerifyView
import app.login.presenter.PhoneVerifyLoginCallback
import app.login.presenter.PhoneLoginPresenter
import app.login.session.SessionStore
import app.login.sms.InputFormUtils
import app.login.sms.MaxLengthTextWatcher
import app.login.sms.requestSmsCode
import app.login.sms.setDebouncedClickListener
import app.login.sms.setSendCodeClickListener
import sdk.login.ui.widget.floatview.LoadingHelper

/**
 * 手机号验证登录的界面
 */
class PhoneVerifyLoginActivity :
    BaseMvpActivity<PhoneLoginPresenter>(),
    PhoneVerifyView {

    private lateinit var back: ImageView
    private lateinit var code: EditText
    private lateinit var btnSubmit: Button
    private lateinit var phone: TextView
    private lateinit var sendCode: TextView
    /**
     * Both fall back to an empty string when the extra is missing, so the SMS request and the
     * login request can carry an empty token.
     */
    private var currentPhone: String = ""
    private var currentUToken: String = ""

    override fun createPresenter(): PhoneLoginPresenter = PhoneLoginPresenter()

    /**
     * It reads fields that setView assigns, so setView has to run first or the lateinit views
     * throw.
     */
    override fun init() {
        phone.text = currentPhone
        back.setDebouncedClickListener { finish() }


        // 获取验证码
        sendCode.setSendCodeClickListener {
            // 发送短信验证码
            requestSmsCode(
                sendCode,
                currentUToken
            )
        }
        // An empty code only shows a toast. Any non-empty text is submitted, with no length check
        // here.
        btnSubmit.setOnClickListener {
            val codeStr = code.text.toString()
            if (codeStr.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
            } else {
                verifyPhoneLogin()
            }
        }
    }
    private lateinit var mLoadAnim: Animation// 菊花动画
    private lateinit var mIvLoading: ImageView


    private fun startProgressAnimation() {
        mIvLoading.visibility = View.VISIBLE
        mIvLoading.startAnimation(mLoadAnim)
    }

    private fun stopProgressAnimation() {
        mIvLoading.clearAnimation()
        mIvLoading.visibility = View.GONE
    }
    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_verify_phone_login"))

        currentPhone = intent.getStringExtra("KEY_PHONE") ?: ""
        currentUToken = intent.getStringExtra("KEY_U_TOKEN") ?: ""

        back = findViewById(ProxyUtils.getControl(this, "iv_back"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_login"))
        code = findViewById(ProxyUtils.getControl(this, "et_code"))
        phone = findViewById(ProxyUtils.getControl(this, "et_account"))
        sendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        InputFormUtils.soleLength = 0
        InputFormUtils.bindSingleFieldButton(
            this, code,
            btnSubmit
        )
        // The code field gets a MaxLengthTextWatcher built with 6.
        code.addTextChangedListener(MaxLengthTextWatcher(6, code, this))

        mIvLoading = findViewById(ProxyUtils.getControl(this, "iv_auto_login_progressbar"))
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        mLoadAnim.interpolator = LinearInterpolator()
    }

    /**
     * The LinkedHashMap keeps keys in insertion order, and is_cancel is always sent as 0. The
     * callback is set on the model before sendPostRequest, so the response reaches the presenter.
     */
    private fun verifyPhoneLogin() {
        startProgressAnimation()
        val map: MutableMap<String, Any> = LinkedHashMap()
        map["utoken"] = currentUToken
        map["code"] = code.text.toString()
        map["is_cancel"] = 0
        map["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
        map["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
        map["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
        map["_client_env"] = HttpConstant.CLIENT_ENV
        mPresenter.phoneLoginRequest.setCallBack(PhoneVerifyLoginCallback(mPresenter))
        mPresenter.phoneLoginRequest.sendPostRequest(map)
    }

    override fun verifyPhoneLoginSuccess(data: ResponseBean<LoginBean>?) {
        stopProgressAnimation()
        // A null response stops the spinner and returns with no toast, no result and no finish,
        // leaving the screen open.
        data ?: return
        GMToastUtils.show("登录成功")
        // The session is saved before SDKLoginManager is notified, so it is already stored when
        // the outer success callback runs.
        SessionStore.saveLoginInfo(
            data.data.uid,
            data.data.token,
            data.data.userName,
            data.data.mobile,
            data.data.ageStatus,
            data.data.chat_service
        )
        // 把用户信息传到外层
        SDKLoginManager.callbackLoginSuccess(data.data)

       LoadingHelper.getInstance().dismiss()
        // RESULT_OK reaches the caller only if this screen was started for a result.
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The screen does not finish here, so the user can fix the code and submit again. The server
     * message is both shown and passed outward with its code.
     */
    override fun verifyPhoneLoginError(data: ResponseBean<*>) {
      stopProgressAnimation()
        GMToastUtils.show(data.getMsg())
        // 把登录失败信息传到外层
        SDKLoginManager.callbackLoginDefeat(data.getCode(), data.getMsg())

        LoadingHelper.getInstance().dismiss()

    }
}
