/*
 * Screen that binds a phone number and logs in in one step. setView reads the token, account and
 * password extras, and each bind request sends the phone, SMS code, an is_cancel flag and the
 * token to the presenter's bindAccount. On bindAndLoginSuccess the account is remembered when both
 * account and password were passed in. Then, if SDKLoginManager.accountLogOffing is 1, a dialog
 * lets the user resend with is_cancel 1; otherwise the screen returns RESULT_OK and clears all
 * activities.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import app.login.sms.InputFormUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean

import app.login.contract.BindAccountPresenter
import app.login.contract.BindAccountView
import app.login.presenter.BoxTokenSaver
import app.login.presenter.PhoneBindPresenterImpl
import app.login.sms.MaxLengthTextWatcher
import app.login.sms.SmsCodeHelper
import xqg.xqh.xqg.dialog.BasicDialogHolder

/*
* 在这里进行“绑定手机号成功之后直接登录”
* */
class BindPhoneAndLoginActivity : BaseMvpActivity<BindAccountPresenter>(), BindAccountView {

    private lateinit var mIvBack: ImageView
    private lateinit var mTvSendCode: TextView
    private lateinit var mEtAccount: EditText
    private lateinit var mEtCode: EditText
    private lateinit var mBtnBind: Button
    /**
     * These three come from the KEY_U_TOKEN, KEY_ACCOUNT and KEY_PASSWORD extras and are empty
     * when absent; the token goes with every request, and the other two decide whether credentials
     * are saved.
     */
    private var currentUToken = ""
    private var currentAccount = ""
    private var currentPwd = ""
    /**
     * Created on first use in showLogOffDialog and reused afterwards, so its callback is attached
     * only once.
     */
    var basicDialogHolder: BasicDialogHolder? = null //注销中提示框

    override fun bindAndLoginSuccess(data: ResponseBean<LoginBean>) {
        /*==保存账号密码==*/
        if (currentAccount.isNotEmpty() && currentPwd.isNotEmpty()) {
            DataReportingManage.sendEvent("click_register", "执行注册")
            val sharedPreferences: SharedPreferences =
                SDKContextHolder.getContext().getSharedPreferences(
                    "sp_account",
                    Context.MODE_PRIVATE
                )
            // Only the account name stays in sp_account, and any stored password key there is
            // removed. The password goes to SavePasswordLoginAccount instead, and commit() writes
            // synchronously before those calls.
            val editor = sharedPreferences.edit()
            editor.putString("account", currentAccount)
            editor.remove("password")
            editor.commit()
            SavePasswordLoginAccount.saveAccount(currentAccount, currentPwd)
            // The box token is keyed by the account extra, not by the phone number.
            BoxTokenSaver().saveBoxToken("$currentAccount")
        }
        val accountLogOffStatus = SDKLoginManager.accountLogOffing
        // Only the value 1 keeps the screen open behind the dialog; any other value finishes with
        // RESULT_OK.
        if (accountLogOffStatus == 1) {
            val msgStr = getString(ProxyUtils.getString(this, "str_account_logOffIng_desc"))
            showLogOffDialog(msgStr)
        } else {
            setResult(Activity.RESULT_OK)
            finish()
            BaseActivity.clearAllActivity()
        }
    }

    private fun showLogOffDialog(msgStr: String) {
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicDialogHolder(this)
            basicDialogHolder!!.callback = object : BasicDialogHolder.BasicDialogCallback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    // Only the OK button resends, using the current field contents with is_cancel
                    // 1. A later reply with status 1 shows this same dialog again.
                    if (isOkBtn) {
                        bindPhoneAndLogin(1)
                    }
                }
            }
        }
        basicDialogHolder?.show(msgStr)
    }

    override fun bindSuccess() {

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
            bindPhoneAndLogin(0)
        }
    }


    /**
     * Shared by the bind button (0) and the log-off dialog (1). For example, code 123456 with no
     * token extra sends bindAccount(phone, "123456", 0, "").
     */
    private fun bindPhoneAndLogin(is_cancel:Int){
        val mobile = mEtAccount.text.toString()
        val code = mEtCode.text.toString()
        // The phone is checked before the code, so nothing is sent unless both fields are filled.
        if (mobile.isNotEmpty()){
            if (code.isNotEmpty()){
                mPresenter.bindAccount(mobile, code, is_cancel, currentUToken)
            }else{
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
            }
        }else{
            GMToastUtils.show(ProxyUtils.getString(this, "please_input_phone"))
        }
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_bind_phone_and_login"))
        currentUToken = intent.getStringExtra("KEY_U_TOKEN") ?: ""
        currentAccount = intent.getStringExtra("KEY_ACCOUNT") ?: ""
        currentPwd = intent.getStringExtra("KEY_PASSWORD") ?: ""
        mIvBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        mTvSendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        mEtAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        mEtCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        mBtnBind =  findViewById(ProxyUtils.getControl(this, "btn_bind"))
        InputFormUtils.blockSpaceInput(mEtAccount)
        InputFormUtils.blockSpaceInput(mEtCode)
        // Reset the click helper's input state before binding the two fields
        InputFormUtils.firstLength = 0
        InputFormUtils.secondLength = 0
        InputFormUtils.bindTwoFieldButton(this, mEtAccount, mEtCode, mBtnBind)
        mEtAccount.addTextChangedListener(MaxLengthTextWatcher(11, mEtAccount, this))
        mEtCode.addTextChangedListener(MaxLengthTextWatcher(6, mEtCode, this))
    }

}
