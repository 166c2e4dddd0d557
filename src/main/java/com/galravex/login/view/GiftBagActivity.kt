/*
 * Shows a web page whose address arrives as the KEY_URL intent extra, set by toAct, with a back
 * button that finishes the activity. onCreate sets the layout before initview looks up the views
 * and loads the address. No WebView client is installed here, so page handling is whatever
 * CommonWebView itself sets up.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import app.login.sms.AccountCodeHelper
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.widget.CommonWebView

class GiftBagActivity : BaseActivity() {

    private lateinit var mIvBack: ImageView
    private lateinit var mWebView: CommonWebView
    private var url: String? = ""

    private fun initview() {
        mWebView = findViewById(ProxyUtils.getControl(this, "mWebView"))
        mIvBack = findViewById(ProxyUtils.getControl(this, "mIvBack"))
        AccountCodeHelper.setDebouncedClickListener(mIvBack) {
            finish()
        }
        this.url = intent.getStringExtra("KEY_URL")
        // A missing extra leaves url null and the WebView empty.
        url?.let {
            mWebView.loadUrl(it)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_gift_bag_xqhy"))
        initview()
    }


    companion object {
        fun toAct(activity: Activity, url: String) {
            val intent = Intent(activity, GiftBagActivity::class.java)
            intent.putExtra("KEY_URL", url)
            activity.startActivity(intent)
        }
    }

}
