/*
 * Shows the More screen, with actions for account deletion, going back and opening the invoice
 * helper. Tapping deletion registers this activity with SDKLoginManager, starts the spinner and
 * fires the manager's log-off callback. checkAccountLogOff is public and posts its work to the UI
 * thread, so it can be called from any thread once a log-off code is ready. It then either opens
 * AccountLogOffActivity or shows a confirmation dialog, whose OK button re-reads the same code and
 * playing state.
 */
package com.galravex.login.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import app.login.sms.setDebouncedClickListener
import xqg.xqh.xqg.dialog.BasicDialogHolder

/**
 * @description: 更多界面 这里处理账号注销逻辑
 */
class MoreActivity : BaseActivity() {

    private lateinit var tvAccountLogOff: TextView
    private lateinit var ivBack: ImageView
    private lateinit var invoiceHelperTv: TextView

    /**
     * Created on the first showLogOffDialog call and reused afterwards, so its OK/cancel callback
     * is attached only once.
     */
    private var basicDialogHolder: BasicDialogHolder? = null

    private lateinit var mLoadAnim: Animation
    private lateinit var mIvLoading: ImageView

    /**
     * initview must bind the views before initListener attaches handlers to them, or the lateinit
     * fields throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this,"activity_more"))
        initview()
        setWindowBg()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the loading animation when the screen closes; it depends on initview having run
        // in onCreate.
        stopProgressAnimation()
    }

    private fun initview() {
        tvAccountLogOff = findViewById(ProxyUtils.getControl(this,"tv_accountLogOff"))
        ivBack = findViewById(ProxyUtils.getControl(this,"iv_back"))
        invoiceHelperTv = findViewById(ProxyUtils.getControl(this,"invoiceHelperTv"))
        mIvLoading = findViewById(ProxyUtils.getControl(this, "iv_auto_login_progressbar"))
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        mLoadAnim.interpolator = LinearInterpolator()
    }

    private fun startProgressAnimation() {
        mIvLoading.visibility = View.VISIBLE
        mIvLoading.startAnimation(mLoadAnim)
    }

    private fun stopProgressAnimation() {
        mIvLoading.clearAnimation()
        mIvLoading.visibility = View.GONE
    }

    private fun initListener() {
        // With no clickAccountLogOffCallback registered, the tap does nothing, not even a message.
        // Otherwise this activity is handed to the manager before the callback fires, so the
        // manager already holds it when the callback runs.
        tvAccountLogOff.setDebouncedClickListener {
            val callback = SDKLoginManager.clickAccountLogOffCallback
            if (null != callback) {
                startProgressAnimation()
                SDKLoginManager.currentMoreActivity = this
                callback.clickAccountLogOff()
            }
        }
        ivBack.setDebouncedClickListener {
            finish()
        }
        invoiceHelperTv.setDebouncedClickListener {
            // TextUtils.isEmpty treats both null and empty as missing, and in that case a retry
            // toast appears instead of the invoice helper.
            if(!TextUtils.isEmpty(HttpConstant.INVOICE_H5_URL)){
                val invoiceHelperIntent = Intent(this,InvoiceHelperActivity::class.java)
                startActivity(invoiceHelperIntent)
            }else {
                GMToastUtils.show("未获取到发票助手URL,请稍后再试")
            }
        }
    }

    /**
     * Always stops the spinner first. Code 0 opens AccountLogOffActivity directly, unless the game
     * is being played, in which case a dialog asks first. Codes 1 and 2 each show a dialog with
     * their own message, and -1 shows an error toast. Any other code only stops the spinner.
     */
    fun checkAccountLogOff(){
        runOnUiThread {
            stopProgressAnimation()
            when(SDKLoginManager.logOffCode){
                0->{
                    if(SDKLoginManager.isPlaying){ // 游戏中
                        showLogOffDialog(getString(ProxyUtils.getString(this,"str_account_logOff_toast")))
                    }else{ // 非游戏中 正常进入账号注销页面
                        val accountLogOffIntent = Intent(this,AccountLogOffActivity::class.java)
                        startActivity(accountLogOffIntent)
                    }
                }
                1->{
                    showLogOffDialog(getString(ProxyUtils.getString(this,"str_account_logOffNot_transaction")))
                    Log.e("SDKConfigure","当前账号存在交易无法注销")
                }
                2->{
                    showLogOffDialog(getString(ProxyUtils.getString(this,"str_account_logOff_amount_toast")))
                    Log.e("SDKConfigure","当前账号充值金额大于10w")
                }
                -1->{
                    GMToastUtils.show("检查账号注销异常，请稍后重试")
                    Log.e("SDKConfigure","检查账号注销异常错误")
                }
            }
        }
    }

    private fun showLogOffDialog(msgStr:String){
        // On OK, the code is read again. For 0 or 2, it calls exitGameRequestLogOffCallback while
        // playing, and only logs if that callback is null, or else it opens AccountLogOffActivity.
        // For code 1, or for cancel, nothing happens.
        if(null == this.basicDialogHolder){
            this.basicDialogHolder = BasicDialogHolder(this)
            this.basicDialogHolder?.callback = object :BasicDialogHolder.BasicDialogCallback{
                override fun onHandleCallback(isOkBtn: Boolean) {
                    if(isOkBtn){
                        val code = SDKLoginManager.logOffCode
                        if(code == 0 || code == 2) {
                            if (SDKLoginManager.isPlaying) {
                                SDKLoginManager.exitGameRequestLogOffCallback?.exitGameRequestLogOff()
                                Log.e("SDKConfigure", "当前游戏中，确认注销")
                            } else {
                                Log.e("SDKConfigure", "当前非游戏中，确认注销")
                                val accountLogOffIntent =
                                    Intent(this@MoreActivity, AccountLogOffActivity::class.java)
                                startActivity(accountLogOffIntent)
                            }
                        }
                    }
                }
            }
        }
        this.basicDialogHolder?.show(msgStr)
    }
}
