/*
 * Shows the invoice page from HttpConstant.INVOICE_H5_URL in a CommonWebView. The top back button
 * closes the screen, while the system back key first steps through the page history. onCreate sets
 * the layout before initview looks up the views and starts loading.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import app.login.sms.AccountCodeHelper
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.widget.CommonWebView

class InvoiceHelperActivity : BaseActivity() {

    private lateinit var mIvBack: ImageView
    private lateinit var mWebView: CommonWebView

    private fun initview() {
        mWebView = findViewById(ProxyUtils.getControl(this, "mWebView"))
        mIvBack = findViewById(ProxyUtils.getControl(this, "mIvBack"))
        AccountCodeHelper.setDebouncedClickListener(mIvBack) {
            finish()
        }
        mWebView.loadUrl(HttpConstant.INVOICE_H5_URL)

    }


    /**
     * Each press goes back one page in the WebView. Only when no history is left does the default
     * handling close the activity.
     */
    override fun onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack()
        } else {
            super.onBackPressed()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_invoice_helper_xqhy"))
        initview()
    }

    companion object {
        /**
         * Launches this screen on top of the given activity.
         */
        fun toAct(activity: Activity, url: String) {
            val intent = Intent(activity, InvoiceHelperActivity::class.java)
            intent.putExtra("KEY_URL", url)
            activity.startActivity(intent)
        }
    }

}
