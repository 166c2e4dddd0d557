/*
 * Shows a payment page in a GMPayWebView and routes URLs by their prefix. onCreate sets up the
 * WebView with JavaScript, DOM storage and file access, attaches a PayWebViewClient bound to this
 * activity, and loads the URL extra, adding a Referer header when a referer extra is given.
 * handleUrlLoading passes Alipay H5 links to PayTask, hands weixin and alipays links to another
 * app and then closes, and loads every other URL in the same WebView.
 */
package com.galravex.pay.wechat

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView

import com.alipay.sdk.app.PayTask
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

import java.net.URL
import java.util.HashMap

import pay.web.pay.client.PayWebViewClient

class WechatPayWebActivity : BaseActivity() {

    companion object {
        const val defaultCode: Int = 0
    }

    lateinit var webView: WebView

    /**
     * Back steps through the WebView's page history first; the activity closes only when there is
     * no earlier page.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        webView = GMPayWebView(this)
        webView.settings.apply {
            //这段代码可以控制手机页面的大小以及视图的大小
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            allowFileAccess = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            javaScriptEnabled = true
        }
        webView.webViewClient = PayWebViewClient(this)
        val url = intent.getStringExtra("URL")
        val referer = intent.getStringExtra("referer")
        var baseUrl: String? = null
        // Only the scheme and host of the referer are kept, so a referer with a port, path or
        // query is cut down to scheme plus "://" plus host before it is sent as the Referer
        // header.
        if (!TextUtils.isEmpty(referer)) {
            try {
                val refererUrl = URL(referer)
                baseUrl = refererUrl.protocol + "://" + refererUrl.host
            } catch (e: Exception) {
                // A malformed referer closes the activity and shows the pay-fail toast; baseUrl
                // stays null, so the check below returns before any page loads.
                finish()
                GMToastUtils.show(getString(ProxyUtils.getString(this, "xqhy_pay_fail")))
                e.printStackTrace()
            }
            if (baseUrl.isNullOrEmpty()) {
                return
            }
            val extraHeaders: MutableMap<String, String> = HashMap()
            extraHeaders["Referer"] = baseUrl
            webView.loadUrl(url, extraHeaders)
            setContentView(webView)
        } else {
            webView.loadUrl(url)
            setContentView(webView)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 按链接类型处理：支付宝H5交给PayTask拦截，微信/支付宝链接唤起客户端，其余在WebView中加载
     */
    fun handleUrlLoading(view: WebView, url: String) {
        when {
            url.startsWith("http://mclient.alipay.com") ||
                    url.startsWith("https://mclient.alipay.com") -> {
                val aliPay = PayTask(this)
                // If PayTask takes the URL, the lambda closes this activity when PayTask calls it
                // back; otherwise the page loads in the WebView as usual.
                val intercepted = aliPay.payInterceptorWithUrl(url, true) {
                    finish()
                }
                if (!intercepted) {
                    view.loadUrl(url)
                }
            }
            url.startsWith("weixin://wap/pay?") ||
                    url.startsWith("weixin://dl/business/?") -> {
                Log.d("WechatPayWebActivity", "urlLoading,2")
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                this.startActivity(intent)
                finish()
            }
            url.startsWith("alipays:") -> {
                try {
                    this.packageManager.getPackageInfo("com.eg.android.AlipayGphone", 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    // When the Alipay package is not installed, the method returns without loading
                    // the URL or closing the activity.
                    return
                }
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                this.startActivity(intent)
                finish()
            }
            else -> {
                Log.d("WechatPayWebActivity", "urlLoading,4")
                view.loadUrl(url)
            }
        }
    }
}
