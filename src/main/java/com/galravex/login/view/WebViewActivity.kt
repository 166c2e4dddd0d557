/*
 * Loads the page named by the "url" extra into a CommonWebView and closes when the back icon is
 * tapped. With no extra, nothing is loaded.
 */
package com.galravex.login.view

import android.os.Bundle
import android.widget.ImageView
import app.login.sms.AccountCodeHelper
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.widget.CommonWebView

/** Shows an agreement page: the address comes as the "url" extra; the back button closes it. */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_web_view_xqhy"))
        // CommonWebView's own init turns on JavaScript and keeps navigation inside the view.
        val webView = findViewById<CommonWebView>(ProxyUtils.getControl(this, "mWebView"))!!
        AccountCodeHelper.setDebouncedClickListener(findViewById<ImageView>(ProxyUtils.getControl(this, "mIvBack"))!!) {
            finish()
        }
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
