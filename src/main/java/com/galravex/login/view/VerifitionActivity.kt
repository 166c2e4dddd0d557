/*
 * Shows a code-verification screen built on BaseMvpActivity, which talks to a
 * VerificationPresenter through mPresenter. init binds the views, shows the masked number from the
 * "mobile" extra, and wires the send-code and submit buttons. Sending a code needs a connected
 * network with no Wi-Fi proxy, and it passes the uid stored under "xqhy_uid" in the
 * "xqhy_sp_login" preferences to AccountCodeHelper.sendUidCode. Submitting needs a non-empty code
 * field, and it then sends both field texts and that uid to checkIdentity. setView also stores
 * this activity in the companion's instance.
 */
package com.galravex.login.view

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.login.contract.IdentityPresenter
import app.login.contract.IdentityView
import app.login.presenter.VerificationPresenter
import app.login.sms.AccountCodeHelper
import app.login.sms.InputFormUtils
import app.login.sms.MaxLengthTextWatcher
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.DataReportingManage

class VerifitionActivity : BaseMvpActivity<IdentityPresenter>(), IdentityView {
    private lateinit var back: ImageView
    private lateinit var btnSubmit: Button
    private lateinit var newphone: EditText
    private lateinit var newcodephone: EditText
    private lateinit var newphonegetcode: TextView
    private lateinit var currentphone: TextView

    /**
     * The presenter returned here is the one that the submit handler calls as mPresenter.
     */
    override fun createPresenter(): IdentityPresenter {
        return VerificationPresenter()
    }

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_phone_change_passwordtwo"))
        // This publishes the current activity through the companion property, so other code can
        // reach it while it exists.
        instance = this
    }

    override fun init() {
        initview()
        DataReportingManage.sendEvent("open_verify")
        // maskPhone gets the extra even when it is absent. If the result is null, the string
        // template below prints the text null.
        val oldPhone: String? = InputFormUtils.maskPhone(
            intent.getStringExtra("mobile")
        )
        currentphone.setText("发送验证码至$oldPhone")
        currentphone.setTextSize(14f)
        // 返回/关闭
        AccountCodeHelper.setDebouncedClickListener(back) { finish() }
        // The click is rejected when the network is disconnected or a Wi-Fi proxy is detected, and
        // no code request is made in that case.
        newphonegetcode.setOnClickListener(View.OnClickListener { v: View? ->
            if (GMNetworkUtils.isNetworkConnected(this@VerifitionActivity) == false
                || GMNetworkUtils.isWifiProxy(this@VerifitionActivity) == true
            ) {
                GMToastUtils.showLength("网络不给力哦！请检查网络")
                // The same event name is still reported, with an added reason label, so failed
                // attempts are counted alongside successful ones.
                DataReportingManage.sendEvent(
                    "click_forgetpassword_sendcode",
                    "其他原因无法登录"
                )
                return@OnClickListener
            }
            DataReportingManage.sendEvent("click_forgetpassword_sendcode")

            val sharedPreferences: SharedPreferences = SDKContextHolder.getContext()
                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            // getString returns the "" default when no uid is stored, so the !! never fails here,
            // and sendUidCode then receives an empty uid.
            val userId: String = sharedPreferences.getString("xqhy_uid", "")!!
            AccountCodeHelper.sendUidCode(newphonegetcode, userId)

            val loginPreferences: SharedPreferences = SDKContextHolder.getContext()
                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            val storedUid: String = loginPreferences.getString("xqhy_uid", "")!!
            Log.e("VerifitionActivity", "" + storedUid)
        })
        //点击提交
        btnSubmit.setOnClickListener(View.OnClickListener { v: View? ->
            val enteredCode: String = newcodephone.getText().toString()
            // Only emptiness is checked here. The watcher added in initview is created with the
            // limit 6.
            if (enteredCode.length == 0) {
                GMToastUtils.show(ProxyUtils.getString(this@VerifitionActivity, "input_code"))
                return@OnClickListener
            }
            // The first argument to checkIdentity is the text of edit_new_phone. The second is the
            // text of edit_new_phone_code, which is the field checked just above.
            val phone: String = newphone.getText().toString()
            val code: String = newcodephone.getText().toString()
            val sharedPreferences: SharedPreferences = SDKContextHolder.getContext()
                .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            val userId: String = sharedPreferences.getString("xqhy_uid", "")!!
            mPresenter.checkIdentity(phone, code, userId)
        })
    }

    fun initview() {
        back = findViewById(ProxyUtils.getControl(this, "iv_back"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_change_phone_submit"))
        newphone = findViewById(ProxyUtils.getControl(this, "edit_new_phone"))
        currentphone = findViewById(ProxyUtils.getControl(this, "current_phone"))
        newphonegetcode = findViewById(ProxyUtils.getControl(this, "tv_new_phone_getcode"))
        newcodephone = findViewById(ProxyUtils.getControl(this, "edit_new_phone_code"))
        // Both inputs get the same space-blocking setup before the watchers are attached.
        InputFormUtils.blockSpaceInput(newcodephone)
        InputFormUtils.blockSpaceInput(newphone)
        newcodephone.addTextChangedListener(MaxLengthTextWatcher(6, newcodephone, this))
        // soleLength is a property of the shared InputFormUtils object, so it is set here before
        // bindSingleFieldButton ties btnSubmit to newcodephone.
        InputFormUtils.soleLength = 0
        InputFormUtils.bindSingleFieldButton(this, newcodephone, btnSubmit)
    }


    override fun changeSuccess() {
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) instance = null
    }

    companion object {
        @JvmStatic
        var instance: VerifitionActivity? = null
    }
}
