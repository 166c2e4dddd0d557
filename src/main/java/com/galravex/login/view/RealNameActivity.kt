/*
 * onCreate wires the back and submit buttons, and submit posts a CheckAuthenticationRequest with
 * the name, ID number and uid. Its callback stores the returned age status under xqhy_age_status,
 * passes it to SDKLoginManager.callbackIdentificationSuccess and closes the screen. A failure only
 * shows the server message and leaves the screen open for another try.
 */
package com.galravex.login.view

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import app.login.request.CheckAuthenticationRequest
import app.login.sms.AccountCodeHelper
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean

/**
 * Real-name check: name and ID number go to the server; its age status is stored and handed to
 * the host's identification callback.
 */
class RealNameActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_real_name"))
        setWindowBg()
        val realName = findViewById<EditText>(ProxyUtils.getControl(this, "et_real_name"))!!
        val idCard = findViewById<EditText>(ProxyUtils.getControl(this, "et_id_card"))!!
        AccountCodeHelper.setDebouncedClickListener(findViewById<ImageView>(ProxyUtils.getControl(this, "iv_back"))!!) { finish() }
        AccountCodeHelper.setDebouncedClickListener(findViewById<Button>(ProxyUtils.getControl(this, "btn_submit"))!!) {
            // Either field empty gives a prompt instead of a request. No other content check is
            // made here.
            if (realName.text.isEmpty() || idCard.text.isEmpty()) {
                AccountCodeHelper.showToast(this, getString(ProxyUtils.getString(this, "input_real_name")))
            } else {
                submit(realName.text.toString(), idCard.text.toString())
            }
        }
    }

    private fun submit(realName: String, cardNo: String) {
        val prefs = getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        // The uid prefers the LoginBean passed as the "data" extra. If that extra is absent or of
        // another type, the stored xqhy_uid is used, and an empty string if none is stored.
        val uid = (intent.getSerializableExtra("data") as? LoginBean)?.uid ?: prefs.getString("xqhy_uid", "")!!
        val request = CheckAuthenticationRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>?>() {
            override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                // Without a data body the age status defaults to 1.
                val ageStatus = data?.data?.ageStatus ?: 1
                // commit writes synchronously, so the value is stored before the host callback
                // runs and before the screen finishes.
                prefs.edit().putInt("xqhy_age_status", ageStatus).commit()
                SDKLoginManager.callbackIdentificationSuccess(ageStatus)
                finish()
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                // A null failure response shows no message.
                data?.let { AccountCodeHelper.showToast(this@RealNameActivity, it.msg) }
            }
        })
        request.sendPostRequest(mutableMapOf("realName" to realName, "cardNo" to cardNo, "uid" to uid))
    }
}
