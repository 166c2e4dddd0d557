/*
 * Shows a verification reminder built from a JSON extra that holds a phone and a message, and lets
 * the user switch to a code-entry panel for that same phone. setView binds the views and parses
 * the extra before init wires the clicks, so currentPhoneStr is already set before any code is
 * sent or any login is tried. The code the user types goes through login to the presenter. On
 * success, loginSuccess either returns RESULT_OK to the caller or, when
 * SDKLoginManager.accountLogOffing is 1, shows a dialog whose confirm button repeats the login
 * with isCancel 1.
 */
package com.galravex.login.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.LoginConstants
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean

import org.json.JSONObject

import xqg.xqh.xqg.dialog.BasicDialogHolder
import app.login.presenter.LoginPresenter
import app.login.contract.CodeLoginPresenter
import app.login.contract.LoginView
import app.login.sms.SmsCodeHelper

class LoginVerifyRemindActivity : BaseMvpActivity<CodeLoginPresenter>(), LoginView {
    private lateinit var remindTv: TextView
    private lateinit var currentPhoneTv: TextView
    private lateinit var codeLoginLayout: ConstraintLayout
    private lateinit var loginVerifyRemindLayout: LinearLayout
    private lateinit var verifyBtn: Button
    private lateinit var mIvBack: ImageView
    private lateinit var closeIv: ImageView
    private lateinit var mTvSendCode: TextView
    private lateinit var mEtCode: EditText
    private lateinit var mBtnLogin: Button
    /**
     * Must match the key toAct writes. If it differs, the extra reads as null and becomes "", JSON
     * parsing fails, and the screen closes.
     */
    private val msgKey = "msgKey"
    private var msgJsonStr = ""
    /**
     * The full, unmasked phone from the extra is used for sending codes and for login; only
     * currentPhoneTv shows the masked form.
     */
    private var currentPhoneStr = ""
    private var msgStr = ""

    override fun init() {
        // Goes back from the code panel to the remind panel. INVISIBLE keeps the back icon's
        // layout space, and the icon only shows while the code panel is up.
        mIvBack.setOnClickListener {
            loginVerifyRemindLayout.visibility = View.VISIBLE
            codeLoginLayout.visibility = View.GONE
            mIvBack.visibility = View.INVISIBLE
        }
        closeIv.setOnClickListener {
            finish()
        }
        verifyBtn.setOnClickListener {
            mIvBack.visibility = View.VISIBLE
            loginVerifyRemindLayout.visibility = View.GONE
            codeLoginLayout.visibility = View.VISIBLE
        }
        // The code always goes to currentPhoneStr, because this screen has no field for typing a
        // phone.
        mTvSendCode.setOnClickListener {
            SmsCodeHelper.sendPhoneCode(mTvSendCode, currentPhoneStr)
        }
        mBtnLogin.setOnClickListener {
            // 0 is the isCancel value for a normal attempt, while the log-off dialog retries with
            // 1.
            login(0)
        }
    }

    override fun loginSuccess(data: ResponseBean<LoginBean>) {
        // A value of 1 keeps the activity open and asks for confirmation. Any other value ends
        // with RESULT_OK for the startActivityForResult caller.
        when (SDKLoginManager.accountLogOffing) {
            1 -> {
                //账号注销中
                val msgStr = getString(ProxyUtils.getString(this, "str_account_logOffIng_desc"))
                showLogOffDialog(msgStr)
            }
            else -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun createPresenter(): CodeLoginPresenter? {
        return LoginPresenter()
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_login_verify_remind"))
        mIvBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        closeIv = findViewById(ProxyUtils.getControl(this, "closeIv"))
        mTvSendCode = findViewById(ProxyUtils.getControl(this, "tv_send_code"))
        mEtCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        mBtnLogin = findViewById(ProxyUtils.getControl(this, "btn_login"))
        verifyBtn = findViewById(ProxyUtils.getControl(this, "verifyBtn"))
        loginVerifyRemindLayout = findViewById(ProxyUtils.getControl(this, "loginVerifyRemindLayout"))
        codeLoginLayout = findViewById(ProxyUtils.getControl(this, "codeLoginLayout"))
        currentPhoneTv = findViewById(ProxyUtils.getControl(this, "currentPhoneTv"))
        remindTv = findViewById(ProxyUtils.getControl(this, "remindTv"))
        // Must run after remindTv and currentPhoneTv are bound, since it writes into them.
        onHandleRemindMsg()
        mEtCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                //Empty no impl
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Login is enabled only at exactly six characters, so 5 or 7 characters disable
                // the button again.
                if (mEtCode.getText().toString().length == 6) {
                    mBtnLogin.setEnabled(true)
                } else {
                    mBtnLogin.setEnabled(false)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun login(isCancel: Int) {
        // Being offline and having a Wi-Fi proxy both block the request with the same toast.
        if (GMNetworkUtils.isNetworkConnected(this) && !GMNetworkUtils.isWifiProxy(this)) {
            val phone = currentPhoneStr
            val code = mEtCode.getText().toString()
            // This can still be empty when the JSON holds "phone": "", since getString accepts an
            // empty value.
            if (phone.isNotEmpty()) {
                if (code.isNotEmpty()) {
                    mPresenter.login(phone, code, isCancel)
                } else {
                    GMToastUtils.show(
                        ProxyUtils.getString(this, "input_code")
                    )
                }
            } else {
                GMToastUtils.show(
                    ProxyUtils.getString(this, "please_input_phone")
                )
            }
        } else {
            GMToastUtils.showLength("网络不给力哦！请检查网络")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onHandleRemindMsg() {
        try {
            msgJsonStr = intent.getStringExtra(msgKey) ?: ""
            val jsonObject = JSONObject(msgJsonStr)
            currentPhoneStr = jsonObject.getString("phone")
            msgStr = jsonObject.getString("msg")
            remindTv.text = msgStr
            // Masks the phone as the first three characters, then ****, then characters 7 to 10.
            // For example, 13812345678 becomes 138****5678. A phone shorter than 11 characters
            // throws here and lands in the catch.
            currentPhoneTv.text = currentPhoneStr.subSequence(0, 3).toString() + "****" + currentPhoneStr.subSequence(
                7,
                11
            )
        } catch (e: Exception) {
            e.printStackTrace()
            GMToastUtils.show("验证信息有误")
            finish()
        }
    }

    private var basicDialogHolder: BasicDialogHolder? = null
    private fun showLogOffDialog(msgStr: String) {
        // The dialog and its callback are built once and reused on later successes, and each show
        // gets the current message.
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicDialogHolder(this)
            basicDialogHolder!!.callback = object : BasicDialogHolder.BasicDialogCallback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    // Only the confirm button acts. It repeats login with isCancel 1, using the
                    // code still in the field.
                    if (isOkBtn) {
                        login(1)
                    }
                }
            }
        }
        basicDialogHolder?.show(msgStr)
    }

    companion object {
        /**
         * msg must be a JSON string with "phone" and "msg" fields. Request code CODE_LOGIN_REQUEST
         * lets the caller match the RESULT_OK sent from loginSuccess.
         */
        fun toAct(activity: Activity, msg: String) {
            val intent = Intent(activity, LoginVerifyRemindActivity::class.java)
            intent.putExtra("msgKey", msg)
            activity.startActivityForResult(intent, LoginConstants.CODE_LOGIN_REQUEST)
        }
    }

}
