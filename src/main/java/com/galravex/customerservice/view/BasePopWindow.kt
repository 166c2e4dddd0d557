package com.galravex.customerservice.view

import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.PopupWindow
import com.galravex.customerservice.R
import com.galravex.customerservice.SDKCustomerServiceManager

/**
 * Base of the customer-service pop-ups. The chat pages reach them through SDKCustomerServiceJSObject,
 * registered under jsObjectName.
 */
open class BasePopWindow : PopupWindow() {

    companion object {
        /** The one name the pages call the SDK by (window.GameSDKBridge). */
        const val JS_OBJECT_NAME = "GameSDKBridge"
    }

    var currentShowUrl: String? = ""

    val jsObjectName: String = JS_OBJECT_NAME

    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        initPopupWindow()
    }

    /** Default: a focusable panel the width of the screen and half its height, pushed up from the bottom. */
    protected open fun initPopupWindow() {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = Resources.getSystem().displayMetrics.heightPixels / 2
        isFocusable = true
        animationStyle = R.style.popPushUpStyle
    }

    /** The setter by its name, as SDKCustomerServiceManager calls it. */
    @JvmName("setCurrentShowUrlByName")
    fun setCurrentShowUrl(currentShowUrl: String?) {
        this.currentShowUrl = currentShowUrl
    }

    /** The page asks for portrait. */
    open fun setScreenOrientationPortrait() {
    }

    /** The page has opened a chat session. */
    open fun onHandlePageTitle() {
    }

    /** Methods the page calls; the WebView calls them on its own thread, so each posts to the main thread. */
    inner class SDKCustomerServiceJSObject {

        @JavascriptInterface
        fun setScreenOrientationPortrait() {
            mainHandler.post { this@BasePopWindow.setScreenOrientationPortrait() }
        }

        @JavascriptInterface
        fun onHandlePageTitle() {
            mainHandler.post { this@BasePopWindow.onHandlePageTitle() }
        }

        /** The page's current chat address, kept so the chat pop-up does not reload it. */
        @JavascriptInterface
        fun setChatCacheUrl(url: String) {
            mainHandler.post { SDKCustomerServiceManager.setChatCacheUrl(url) }
        }

        @JavascriptInterface
        fun onNewMsg(msgCount: Int) {
            mainHandler.post { SDKCustomerServiceManager.newMsgCallback?.onNewMsg(msgCount) }
        }

        @JavascriptInterface
        fun dismiss() {
            mainHandler.post { this@BasePopWindow.dismiss() }
        }
    }
}
