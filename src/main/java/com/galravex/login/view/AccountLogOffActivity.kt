/*
 * Ties the cancellation screen to AccountPresenter. init wires the back, check and log-off
 * buttons, and each click posts a presenter request with a callback object that is given the
 * presenter. The four overrides below are this screen's AccountLogOffView side and handle the
 * outcomes of the check and of the cancellation. The log-off button is shown by
 * identityCheckSuccess, and both requests send the uid read once in init.
 */
package com.galravex.login.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import app.login.contract.AccountLogOffView
import app.login.presenter.AccountLogOffCallback
import app.login.presenter.AccountPresenter
import app.login.presenter.IdentityCheckCallback
import app.login.sms.AccountCodeHelper
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.AccountLogOffBean

/**
 * Account cancellation: the identity check first (name and ID number), then the cancellation
 * request; the server's notice is shown and the session ends.
 */
class AccountLogOffActivity : BaseMvpActivity<AccountPresenter>(), AccountLogOffView {
    private lateinit var realName: EditText
    private lateinit var idCard: EditText
    private lateinit var logOffBtn: Button

    override fun createPresenter(): AccountPresenter = AccountPresenter()

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_account_log_off"))
    }

    override fun init() {
        realName = findViewById(ProxyUtils.getControl(this, "et_real_name"))!!
        idCard = findViewById(ProxyUtils.getControl(this, "et_id_card"))!!
        logOffBtn = findViewById(ProxyUtils.getControl(this, "btn_log_off"))!!
        // The uid falls back to an empty string when no login is stored. It is read once, so both
        // clicks send the value that was stored when the screen opened.
        val uid = getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_uid", "")!!
        AccountCodeHelper.setDebouncedClickListener(findViewById<ImageView>(ProxyUtils.getControl(this, "iv_back"))!!) { finish() }
        AccountCodeHelper.setDebouncedClickListener(findViewById<Button>(ProxyUtils.getControl(this, "btn_check"))!!) {
            // An empty name or ID number stops the click with a prompt, and no request is sent.
            if (realName.text.isEmpty() || idCard.text.isEmpty()) {
                AccountCodeHelper.showToast(this, getString(ProxyUtils.getString(this, "input_real_name")))
                return@setDebouncedClickListener
            }
            // The callback is set again on every click, just before the send, so each check
            // reports to a new IdentityCheckCallback.
            mPresenter.authCheckRequest.setCallBack(IdentityCheckCallback(mPresenter))
            mPresenter.authCheckRequest.sendPostRequest(mutableMapOf(
                "realName" to realName.text.toString(), "cardNo" to idCard.text.toString(), "uid" to uid))
        }
        AccountCodeHelper.setDebouncedClickListener(logOffBtn) {
            mPresenter.cancelUserRequest.setCallBack(AccountLogOffCallback(mPresenter))
            mPresenter.cancelUserRequest.sendPostRequest(mutableMapOf("uid" to uid))
        }
    }

    override fun identityCheckSuccess(data: ResponseBean<*>?) {
        logOffBtn.visibility = View.VISIBLE
    }

    override fun identityCheckError(data: ResponseBean<*>?) {
        // A null response shows nothing and leaves the screen as it is.
        data?.let { AccountCodeHelper.showToast(this, it.msg) }
    }

    override fun accountLogOffSuccess(data: ResponseBean<AccountLogOffBean>) {
        // A response without a data body falls back to a default AccountLogOffBean, so the toast
        // is built from that bean's fields.
        val bean = data.data ?: AccountLogOffBean()
        // Joins only the non-empty notice parts, one per line. For example, top and logOffDate set
        // with mid and down empty give a two-line toast.
        AccountCodeHelper.showToast(this, listOf(bean.top, bean.mid, bean.down, bean.logOffDate).filter { it.isNotEmpty() }.joinToString("\n"))
        // logout runs right after the toast, whatever the notice said.
        SDKLoginManager.logout()
    }

    override fun accountLogOffError(data: ResponseBean<*>?) {
        data?.let { AccountCodeHelper.showToast(this, it.msg) }
    }
}
