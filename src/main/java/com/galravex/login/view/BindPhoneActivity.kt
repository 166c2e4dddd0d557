/*
 * Screen for binding a phone number to the current account: the user requests an SMS code through
 * SmsCodeHelper, then submits phone and code to the presenter's bindPhone. setView inflates the
 * layout, reads the KEY_BOOLEAN extra and wires the input helpers, and init then attaches click
 * handlers to those views. Of the two view callbacks only bindSuccess has a body: it stores the
 * phone, closes the screen and may open AccountActivity.
 */
package com.galravex.login.view

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import app.login.sms.InputFormUtils
import com.galravex.login.bean.LoginBean

import app.login.contract.BindAccountPresenter
import app.login.contract.BindAccountView
import app.login.presenter.PhoneBindPresenterImpl
import app.login.session.SessionStore
import app.login.sms.MaxLengthTextWatcher
import app.login.sms.SmsCodeHelper

/**
 * 绑定手机功能
 */
class BindPhoneActivity : BaseMvpActivity<BindAccountPresenter>(), BindAccountView {

    /**
     * Read from the KEY_BOOLEAN extra and false when absent; when true, a successful bind only
     * closes this screen without opening AccountActivity.
     */
    private var needBack: Boolean = false
    private lateinit var mIvBack: ImageView
    private lateinit var mTvSendCode: TextView
    private lateinit var mEtAccount: EditText
    private lateinit var mEtCode: EditText
    private lateinit var mBtnBind: Button

    override fun bindSuccess() {
        // Reads the field at callback time, so the saved number is whatever the field holds when
        // success is reported.
        SessionStore.savePhone(mEtAccount.text.toString())
        finish()
        // finish() only schedules closing, so this check and startActivity still run after it.
        if (!needBack) {
            startActivity(Intent(this, AccountActivity::class.java))
        }
    }

    override fun bindAndLoginSuccess(data: ResponseBean<LoginBean>) {

    }

    override fun createPresenter(): BindAccountPresenter {
        return PhoneBindPresenterImpl()
    }

    override fun init() {
        mIvBack.setOnClickListener {finish()}
        mTvSendCode.setOnClickListener {
            val mobile = mEtAccount.text.toString()
            if (mobile.isNotEmpty()){
                SmsCodeHelper.sendPhoneCode(mTvSendCode, mobile)
            }else{
                GMToastUtils.show(resources.getString(ProxyUtils.getString(this, "please_input_phone")))
            }
        }
        mBtnBind.setOnClickListener {
            val mobile = mEtAccount.text.toString()
            val code = mEtCode.text.toString()
            // The number is checked before the code, so with both empty only the phone prompt
            // shows and nothing is sent.
            if (mobile.isNotEmpty()) {
                if (code.isNotEmpty())
                    mPresenter.bindPhone(mobile, code)
                else{
                    GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
                }
            }else{
                GMToastUtils.show(ProxyUtils.getString(this, "please_input_phone"))
            }
        }
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_bind_phone"))
        needBack = intent.getBooleanExtra("KEY_BOOLEAN", false)

        // init dereferences these lateinit views, so setView must run before init or Kotlin throws
        // UninitializedPropertyAccessException.
        mIvBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        mTvSendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        mEtAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        mEtCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        mBtnBind = findViewById(ProxyUtils.getControl(this, "btn_bind"))
        InputFormUtils.blockSpaceInput(mEtAccount)
        InputFormUtils.blockSpaceInput(mEtCode)
        // Reset the click helper's input state before binding the two fields
        InputFormUtils.firstLength = 0
        InputFormUtils.secondLength = 0
        // BindPhoneAndLoginActivity writes the same InputFormUtils lengths, so each screen resets
        // them before binding.
        InputFormUtils.bindTwoFieldButton(this, mEtAccount, mEtCode, mBtnBind)
        mEtAccount.addTextChangedListener(MaxLengthTextWatcher(11, mEtAccount, this))
        mEtCode.addTextChangedListener(MaxLengthTextWatcher(6, mEtCode, this))
    }
}
