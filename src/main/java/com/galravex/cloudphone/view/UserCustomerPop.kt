/*
 * Shows a full-screen popup whose content is a CloudPhoneWebView loading the customer-service URL
 * taken from LoginSession.loginResult. Construction inflates the layout and wires the web client,
 * JavaScript bridge, back icon and status-bar spacer. It then starts the first load, so the page
 * can load before the popup is ever shown. showPopWindow records the host activity, forces it into
 * portrait and shows the window; the dismiss listener switches that activity back to sensor
 * landscape. SDKConstant.gameCustomerServiceCurrentPortrait is updated in step with both changes.
 */
package com.galravex.cloudphone.view

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.galravex.cloudphone.R
import com.galravex.cloudphone.SDKCloudPhoneManager
import com.galravex.lib.constant.SDKConstant

import logging.LoginSession

/**
 * The popup is its own click listener, so one onClick handles the back icon and any other view
 * registered with it.
 */
class UserCustomerPop(var mContext: Context) : BasePopWindow(), View.OnClickListener {

    private lateinit var mWebView: CloudPhoneWebView
    private lateinit var webBackIv: ImageView
    private lateinit var titleLayout: RelativeLayout
    /**
     * Set only by showPopWindow and read by the dismiss listener with a non-null assertion, so the
     * popup must be shown through showPopWindow before it is dismissed.
     */
    private var currentActivity: Activity? = null

    init {
        initView()
    }

    private fun initView() {
        // Together with the MATCH_PARENT size below, the window can extend over the status bar
        // area, which is why a placeholder sized to the status bar height is set at the end of
        // initView.
        isClippingEnabled = false
        //  如果 View 超过了 Screen ，是否需要将View限制在屏幕内，默认为true
        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = LinearLayout.LayoutParams.MATCH_PARENT
        //  获取焦点
        isFocusable = true

        animationStyle = R.style.cpBasicDialogAnim
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.cp_pop_user_customer, null)
        setContentView(contentView)
        mWebView = contentView.findViewById(R.id.userCustomerWeb)
        setWebViewClient()
        // Page scripts reach SDKCloudPhoneJSObject methods through the global name returned by
        // getJsObjectName().
        mWebView.addJavascriptInterface(SDKCloudPhoneJSObject(), getJsObjectName())
        webBackIv = contentView.findViewById(R.id.webBackIv)
        webBackIv.setOnClickListener(this)
        titleLayout = contentView.findViewById(R.id.titleLayout)
        // Runs from the constructor; if no login result exists yet, nothing loads until loadUrl is
        // called again.
        loadUrl()
        //  未来页面的方向 SDKConstant.gameCustomerServiceCurrentPortrait
        setOnDismissListener {
            if (currentActivity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                currentActivity!!.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                SDKConstant.gameCustomerServiceCurrentPortrait = false
            }
        }

        // getIdentifier returns 0 when the platform has no such dimension, and then the
        // placeholder collapses to 0 px.
        val resourceId = mContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        val statusBarHeight =
            if (resourceId > 0) mContext.resources.getDimensionPixelSize(resourceId) else 0
        contentView.findViewById<View>(R.id.statusBarPlaceholder).layoutParams.height =
            statusBarHeight
    }

    private fun setWebViewClient() {
        mWebView.webViewClient = object : WebViewClient() {

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Pages with an invalid certificate are not loaded
                handler.cancel()
            }

            // Returning the base result leaves every navigation to the WebView itself; the
            // remaining overrides likewise only delegate to WebViewClient.
            override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }
    }

    override fun loadUrl() {
        // Does nothing while loginResult is null; otherwise the URL is both loaded and recorded
        // through setCurrentShowUrl.
        LoginSession.loginResult?.let {
            val h5CustomerUrl = it.h5CustomerUrl!!
            mWebView.loadUrl(h5CustomerUrl)
            setCurrentShowUrl(h5CustomerUrl)
        }
    }

    override fun showPopTitle() {
        titleLayout.visibility = View.VISIBLE
    }

    override fun hidePopTitle() {
        titleLayout.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Dismissing alone is not enough: SDKCloudPhoneManager is also told that full-screen
            // customer service ended.
            R.id.webBackIv -> {
                dismissPopWindow()
                SDKCloudPhoneManager.onHandleCustomerFullScreenExit()
            }
            R.id.errorMsgTv -> {
                loadUrl()
            }
        }
    }

    override fun showPopWindow(activity: Activity) {
        // A call while the popup is already showing is ignored, so the stored activity and
        // orientation are not replaced.
        if (!isShowing) {
            currentActivity = activity
            // The web view switches from the constructor's context to the showing activity.
            mWebView.mContext = activity
            //  未来页面的方向 SDKConstant.gameCustomerServiceCurrentPortrait
            currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            showAtLocation(
                    activity.window.decorView,
                    Gravity.CENTER,
                    0,
                    0
            )
            // needReload is cleared before reloading so a pending reload runs once, right after
            // the window appears.
            if (needReload) {
                needReload = false
                loadUrl()
            }
            SDKConstant.gameCustomerServiceCurrentPortrait = true
        }
    }
}
