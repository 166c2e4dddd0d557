/*
 * Shows the chat page in a pop-up at the bottom of an activity, at full or half screen height. The
 * layout holds the web view, wired to the base class's script bridge, plus a stop-session text and
 * a back icon. showPopWindow records the activity and URL, which the stop-session dialog and the
 * reload check use later.
 */
package com.galravex.customerservice.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.galravex.customerservice.R
import com.galravex.customerservice.SDKCustomerServiceManager
import com.galravex.security.view.BaseDialogHolder as CustomerServiceDialogHolder

/**
 * Description: 客服弹窗 (the app's chat pop-up: full screen, or the lower half of the screen)
 */
class CustomerServicePop(var mContext: Context) :
    BasePopWindow(), View.OnClickListener {

    /**
     * Set by showPopWindow; it stays null before the first show, so stop-session does nothing
     * until then.
     */
    private var currentActivity: Activity? = null
    private lateinit var stopSessionTv: TextView
    private lateinit var backIcon: ImageView
    private lateinit var mWebView: CustomerServiceWebView

    init {
        initView()
    }

    private fun initView() {
        val inflate =
            LayoutInflater.from(mContext).inflate(R.layout.sdk_pop_customer_service, null)
        setContentView(inflate)
        stopSessionTv = getContentView().findViewById(R.id.stopSessionTv)
        stopSessionTv.setOnClickListener(this)

        backIcon = getContentView().findViewById(R.id.backIcon)
        backIcon.setOnClickListener(this)

        mWebView = getContentView().findViewById(R.id.customerServiceWeb)
        mWebView.addJavascriptInterface(SDKCustomerServiceJSObject(), jsObjectName)
    }

    /**
     * Called from the base class constructor, before this class's views exist, so it may only set
     * window properties.
     */
    override fun initPopupWindow() {
        super.initPopupWindow()
        // Keeps the keyboard available and resizes the pop-up around it, so the chat input stays
        // visible.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.stopSessionTv -> onHandleStopSession(currentActivity, mWebView)
            // A plain dismiss keeps currentShowUrl, so reopening with the same URL skips the
            // reload.
            R.id.backIcon -> dismiss()
        }
    }

    /**
     * The host forwards its activity results here; the web view acts only on its file-picker
     * request code.
     */
    fun onHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mWebView.onHandleActivityResult(requestCode, resultCode, data)
    }

    /** Cancel leaves the session running; OK ends it in the page, clears the cached URLs and closes. */
    fun onHandleStopSession(currentActivity: Activity?, mWebView: CustomerServiceWebView) {
        if (currentActivity == null) return

        val mDialogHolder = CustomerServiceDialogHolder(currentActivity)
        mDialogHolder.setDialogHolderCallback(object : CustomerServiceDialogHolder.DialogHolderCallback {
            override fun onHandleCallback(isOkBtn: Boolean) {
                if (isOkBtn) {
                    stopCurrentSession()
                    SDKCustomerServiceManager.clearLoadCacheUrl()
                    dismiss()
                }
            }
        })
        mDialogHolder.show(currentActivity.getString(R.string.xqhy_cs_stopSessionDesc))
    }

    /** Ignored while visible; the same URL is not reloaded, so an open chat keeps its state between shows. */
    fun showPopWindow(activity: Activity, customerServiceUrl: String, isFullScreen: Boolean) {
        if (isShowing)
            return

        currentActivity = activity
        mWebView.mContext = activity
        // Half mode uses the system display height: on a 2400 px screen the pop-up is 1200 px
        // high.
        height = if (isFullScreen) ViewGroup.LayoutParams.MATCH_PARENT
        else Resources.getSystem().displayMetrics.heightPixels / 2
        if (currentShowUrl != customerServiceUrl) {
            mWebView.loadUrl(customerServiceUrl)
            Log.d("SDKConfigure", "showCustomerServicePop loadUrl:${customerServiceUrl}")
        }
        showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        // Recorded after showing, so the next call compares against this URL.
        currentShowUrl = customerServiceUrl
    }

    fun stopCurrentSession() {
        // Runs the page's finallySession function; its result is discarded.
        mWebView.evaluateJavascript("javascript:finallySession()", null)
    }
}
