/*
 * Binds a new phone number. The user types the new number, requests an SMS code for it and submits
 * both through the presenter that createPresenter supplies. setView inflates the layout, assigns
 * the views and sets up the input rules. init then attaches the click handlers to those views, so
 * it depends on setView having run first. On submit, the typed number is also written to the
 * "changephone" preferences. The changeSuccess callback leaves the screen unchanged.
 */
package com.galravex.login.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

import app.login.contract.BindPhonePresenter
import app.login.contract.ChangeView
import app.login.presenter.ChangePhonePresenter
import app.login.sms.AccountCodeHelper
import app.login.sms.InputFormUtils
import app.login.sms.MaxLengthTextWatcher
import app.login.sms.SmsCodeHelper

//修改手机号
class ChangePhoneActivity : BaseMvpActivity<BindPhonePresenter>(), ChangeView {


    /**
     * mPresenter is declared as BindPhonePresenter, but this returns ChangePhonePresenter, and
     * that object is what receives bindPhone calls.
     */
    override fun createPresenter(): BindPhonePresenter {
        return ChangePhonePresenter()
    }

    /**
     * The success notification from the view contract produces no UI change on this screen.
     */
    override fun changeSuccess() {}

    private lateinit var mIvBack: ImageView
    private lateinit var mTvSendCode: TextView
    private lateinit var mEtAccount: EditText
    private lateinit var mEtCode: EditText
    private lateinit var mBtnBind: Button

    override fun init() {
        mIvBack.setOnClickListener {
            finish()
        }
        // The code is sent to the number typed in the field, not to a stored one; an empty field
        // shows a toast and sends nothing.
        mTvSendCode.setOnClickListener(View.OnClickListener {
            val phone = mEtAccount.text.toString()
            if(phone.isNullOrEmpty()) {
                GMToastUtils.show(resources.getString(ProxyUtils.getString(this, "please_input_phone")))
                return@OnClickListener
            }
            SmsCodeHelper.sendPhoneCode(mTvSendCode, phone)
        })
        // The checks run in order, so when both fields are empty only the missing-account message
        // appears.
        mBtnBind.setOnClickListener {
            if (mEtAccount.text.isEmpty()) {
                val notice = getString(ProxyUtils.getString(this, "please_input_account"))
                AccountCodeHelper.showToast(this, notice)
            } else if (mEtCode.text.isEmpty()) {
                val notice = getString(ProxyUtils.getString(this, "please_phone_code"))
                AccountCodeHelper.showToast(this, notice)
            } else {
                // The first argument is the number stored under "xqhy_phone", read with an empty
                // default, while the typed number and code follow it.
                val userSdkToken = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_phone", "")!!
                mPresenter.bindPhone(userSdkToken, mEtAccount.text.toString(), mEtCode.text.toString())
                // The typed number is saved as soon as bindPhone is called, without waiting for
                // its result; commit writes it synchronously.
                getSharedPreferences("changephone", Context.MODE_PRIVATE).edit().putString("phone", mEtAccount.text.toString()).commit()
            }
        }
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_bind_newphone"))
        instance = this
        mIvBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        mTvSendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        mEtAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        mEtCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        mBtnBind = findViewById(ProxyUtils.getControl(this, "btn_bind"))
        // Spaces are blocked in both fields, so a pasted value such as "138 0000" cannot add
        // spaces.
        InputFormUtils.blockSpaceInput(mEtAccount)
        InputFormUtils.blockSpaceInput(mEtCode)
        // Both counters are shared on InputFormUtils and are reset to 0 before bindTwoFieldButton
        // links the two fields to the bind button; the watchers then cap the number at 11
        // characters and the code at 6.
        InputFormUtils.firstLength = 0
        InputFormUtils.secondLength = 0
        InputFormUtils.bindTwoFieldButton(this, mEtAccount, mEtCode, mBtnBind)
        //输入手机号码校验长度
        mEtAccount.addTextChangedListener(MaxLengthTextWatcher(11, mEtAccount, this))
        //输入验证码校验长度
        mEtCode.addTextChangedListener(MaxLengthTextWatcher(6, mEtCode, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }

    companion object {

        /**
         * The static instance is set in setView and lets other classes, Java callers included,
         * reach this screen.
         */
        @JvmStatic
        var instance: ChangePhoneActivity? = null
    }
}
