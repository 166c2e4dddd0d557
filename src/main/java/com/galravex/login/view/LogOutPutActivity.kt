/*
 * Shows the login log entries from SDKLoginManager.logList in a vertical list, with a back button
 * that closes the screen. onCreate sets the layout and then calls initview, setWindowBg and
 * initListener in that order; initview must come first because initListener uses the back button
 * it binds.
 */
package com.galravex.login.view

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager

import app.login.log.LoginLogAdapter
import app.login.sms.AccountCodeHelper

class LogOutPutActivity : BaseActivity() {

    private lateinit var rvLogLook: RecyclerView

    private lateinit var ivBack: ImageView

    private lateinit var mAdapter: LoginLogAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_log_out_put"))
        initview()
        setWindowBg()
        initListener()
    }

    fun initListener() {
        // Back closes the activity through the helper's debounced listener rather than a plain
        // click listener.
        AccountCodeHelper.setDebouncedClickListener(
            ivBack,
            {
                finish()
            }
        )
    }

    fun initview() {
        rvLogLook =
            findViewById(ProxyUtils.getControl(this, "rv_log_look"))
        ivBack =
            findViewById(ProxyUtils.getControl(this, "iv_back"))
        // The adapter is built from the manager's log list at the moment the screen is created.
        mAdapter = LoginLogAdapter(rvLogLook.context, SDKLoginManager.logList)
        rvLogLook.layoutManager = LinearLayoutManager(rvLogLook.context, RecyclerView.VERTICAL, false)
        rvLogLook.adapter  = mAdapter
    }
}
