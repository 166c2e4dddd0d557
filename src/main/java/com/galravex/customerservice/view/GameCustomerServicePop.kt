/*
 * Shows a customer service web page in a full-height popup anchored to the left edge of the game
 * activity, with a JavaScript bridge added to its web view at construction. The constructor
 * inflates the layout and wires the back icon and stop-session button. showPopWindow must then be
 * called with the activity to anchor to, and it stores that activity for the stop-session dialog,
 * the dismiss listener and orientation switching. The last shown URL is kept in currentShowUrl, so
 * reopening with the same URL reuses the loaded page. Closing the popup while the activity is in
 * portrait puts the activity back into sensor landscape.
 */
package com.galravex.customerservice.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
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
import com.galravex.lib.constant.SDKConstant

/**
 * Description: 游戏内客服弹窗
 */
class GameCustomerServicePop(var mContext: Context) :
    BasePopWindow(), View.OnClickListener {
    private var currentActivity: Activity? = null
    private var currentIsFullScreen = false
    private lateinit var stopSessionTv: TextView
    private lateinit var backIcon: ImageView
    private lateinit var mWebView: CustomerServiceWebView

    init {
        initView()
    }

    private fun initView() {
        val inflate =
            LayoutInflater.from(mContext).inflate(R.layout.sdk_pop_customer_service_game, null)
        setContentView(inflate)
        stopSessionTv = getContentView().findViewById(R.id.stopSessionTv)
        stopSessionTv.setOnClickListener(this)

        backIcon = getContentView().findViewById(R.id.backIcon)
        backIcon.setOnClickListener(this)

        mWebView = getContentView().findViewById(R.id.customerServiceWeb)
        // Registers the bridge under jsObjectName before any page is loaded, so pages that
        // showPopWindow loads later can reach it.
        mWebView.addJavascriptInterface(SDKCustomerServiceJSObject(), jsObjectName)

        // 关闭时若处于竖屏，恢复为横屏
        setOnDismissListener {
            // Relies on currentActivity having been set by showPopWindow. Portrait reverts to
            // sensor landscape and the shared portrait flag is cleared; any other orientation is
            // left untouched.
            if (currentActivity!!.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                currentActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                SDKConstant.gameCustomerServiceCurrentPortrait = false
            }
        }
    }

    override fun initPopupWindow() {
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        // Width is the display's current height, so on a 2400x1080 screen in landscape the panel
        // is 1080 px wide and full height.
        setWidth(Resources.getSystem().displayMetrics.heightPixels)
        setFocusable(true)
        animationStyle = R.style.popPushLeftStyle
        // Lets the soft keyboard open for the focusable popup and resizes the content, so an input
        // field in the page stays visible while typing.
        inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.stopSessionTv -> {
                onHandleStopSession(currentActivity, mWebView)
            }
            R.id.backIcon, R.id.topBgView -> {
                dismiss()
            }
            else -> {
            }
        }
    }

    fun onHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mWebView.onHandleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Asks for confirmation before ending the chat. Only the OK button ends the session in the
     * page, clears the manager's cached URL and closes the popup; cancel leaves everything as it
     * is. If no activity has been stored yet, nothing happens.
     */
    fun onHandleStopSession(currentActivity: Activity?, mWebView: CustomerServiceWebView) {
        if (currentActivity == null) return

        val mDialogHolder = CustomerServiceDialogHolder(currentActivity)
        mDialogHolder.setDialogHolderCallback(object : CustomerServiceDialogHolder.DialogHolderCallback {
            override fun onHandleCallback(isOkBtn: Boolean) {
                if (isOkBtn) {
                    mWebView.evaluateJavascript("javascript:finallySession()", null)
                    SDKCustomerServiceManager.clearLoadCacheUrl()
                    dismiss()
                }
            }

        })
        mDialogHolder.show(currentActivity.getString(R.string.xqhy_cs_stopSessionDesc))
    }

    override fun setScreenOrientationPortrait() {
        // Switches orientation through the manager using mContext, then asks the manager to show
        // the popup again for the stored activity and the last shown URL. Nothing is shown again
        // if no activity has been stored.
        SDKCustomerServiceManager.setScreenOrientation(0, mContext as Activity)
        currentActivity?.let {
            SDKCustomerServiceManager.showCustomerServicePop(it, currentShowUrl!!)
            Log.d("SDKConfigure", "setScreenOrientationPortrait")
        }
    }

    fun showPopWindow(activity: Activity, customerServiceUrl: String) {
        // A second call while the popup is visible is ignored, so neither the activity nor the URL
        // is replaced.
        if (isShowing)
            return

        currentActivity = activity
        mWebView.mContext = activity
        // Loads only when the URL differs from the last one shown, which keeps the page and chat
        // state when the same URL is reopened.
        if (currentShowUrl != customerServiceUrl) {
            mWebView.loadUrl(customerServiceUrl)
            Log.d("SDKConfigure", "showCustomerServicePop loadUrl:${customerServiceUrl}")
        }
        showAtLocation(activity.window.decorView, Gravity.LEFT, 0, 0)
        currentShowUrl = customerServiceUrl
    }

    /**
     * Ends the chat in the page without confirmation. It does not clear the manager's cached URL
     * and does not close the popup.
     */
    fun stopCurrentSession() {
        mWebView.evaluateJavascript("javascript:finallySession()", null)
    }
}
