/*
 * Hosts a web page whose address comes from the launching intent, set by toAct under KEY_URL, with
 * a back button that closes the screen. onCreate checks once whether a particular chat app is
 * installed, and only then does initview build the WebView client, which reads that flag. Any
 * request with a scheme other than http or https ends the activity. Before that, a matching chat
 * link is opened in an outside app, or a toast is posted through mHandler when the app is missing.
 */
package com.galravex.login.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import app.login.sms.AccountCodeHelper
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.GMAppUtil
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.widget.CommonWebView

class CustomerServiceActivity : BaseActivity() {

    private lateinit var mIvBack: ImageView
    private lateinit var mWebView: CommonWebView
    /**
     * Filled from the intent extra in initview; it stays null when the extra is absent, and then
     * nothing is loaded.
     */
    private var url: String? = ""

    /**
     * Set in onCreate before initview runs, so the client always sees the result of the install
     * check.
     */
    private var installQQ: Boolean = false

    private fun initview() {
        mWebView = findViewById(ProxyUtils.getControl(this, "mWebView"))
        mIvBack = findViewById(ProxyUtils.getControl(this, "mIvBack"))
        AccountCodeHelper.setDebouncedClickListener(mIvBack) {
            finish()
        }
        url = intent.getStringExtra("KEY_URL")

        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, url: String): WebResourceResponse? {
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    if (!TextUtils.isEmpty(url) && url.startsWith("mqqwpa://im/chat")) {
                        if (installQQ) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } else {
                            // The WebView calls shouldInterceptRequest off the main thread, so the
                            // toast is posted through mHandler, which is created with the
                            // activity.
                            mHandler.post {
                                GMToastUtils.show("未检测到安装QQ")
                            }
                        }
                    }
                    finish()
                    return null
                }
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Decides by the page already shown, not by the requested link. When that page's
                // URL is null or not http(s), true cancels the navigation; on an https page, false
                // lets the WebView load the link itself.
                val currentUrl = mWebView.url
                return (currentUrl == null || (!currentUrl.startsWith("http:") && !currentUrl.startsWith("https:")))
            }
        }
        val url = this.url
        if (url != null) {
            mWebView.loadUrl(url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_customer_service_xqhy"))
        installQQ = GMAppUtil.checkAppInstall(this, "com.tencent.mobileqq")
        initview()
    }

    private val mHandler: Handler = Handler()

    companion object {
        fun toAct(activity: Activity, url: String) {
            val intent = Intent(activity, CustomerServiceActivity::class.java)
            intent.putExtra("KEY_URL", url)
            activity.startActivity(intent)
        }
    }

}
