/*
 * Keeps the customer-service popups as process-wide singletons and routes each call to the right
 * one. init creates either a GameCustomerServicePop or a CustomerServicePop, chosen by
 * isGameClient, plus a MessageListPop. That flag then decides every later show, dismiss, cache and
 * activity-result call. All popups are reached through safe calls, so any call made before init or
 * resetPopView silently does nothing. Permission results are matched to
 * PermissionRequests.requests by request code, and activity results go to whichever popup is
 * showing.
 */
package com.galravex.customerservice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.app.ActivityCompat

import com.galravex.customerservice.callback.NewMsgCallback
import com.galravex.customerservice.view.CustomerServicePop
import com.galravex.customerservice.view.GameCustomerServicePop
import com.galravex.customerservice.view.MessageListPop
import com.galravex.lib.constant.SDKConstant

import service.sdk.util.permission.PermissionRequests

object SDKCustomerServiceManager {

    private var mCustomerServicePop: CustomerServicePop? = null
    private var mGameCustomerServicePop: GameCustomerServicePop? = null
    private var mMessageListPop: MessageListPop? = null
    /**
     * Replaced on every init call, including with null.
     */
    var newMsgCallback: NewMsgCallback? = null
    var isGameClient: Boolean = false

    /**
     * A repeated init replaces the popup of the selected kind and the message list, but keeps a
     * popup of the other kind from an earlier call.
     */
    fun init(context: Context, newMsgCallback: NewMsgCallback?, isGameClient: Boolean = false) {
        if (isGameClient) {
            mGameCustomerServicePop = GameCustomerServicePop(context)
        } else {
            mCustomerServicePop = CustomerServicePop(context)
        }
        mMessageListPop = MessageListPop(context)
        this.newMsgCallback = newMsgCallback
        this.isGameClient = isGameClient
        Log.d("SDKConfigure", "SDKCustomerServiceManager init end")
    }

    /**
     * Clears the cached URL on all three popups; unset ones are skipped.
     */
    internal fun clearLoadCacheUrl() {
        mCustomerServicePop?.setCurrentShowUrl("")
        mMessageListPop?.setCurrentShowUrl("")
        mGameCustomerServicePop?.setCurrentShowUrl("")
    }

    fun showMsgListPop(activity: Activity, msgListUrl: String) {
        mMessageListPop?.showPopWindow(activity, msgListUrl)
        Log.d("SDKConfigure", "showMsgListPop $msgListUrl")
    }

    fun showGameCustomerServicePop(activity: Activity, customerServiceUrl: String) {
        // 1 is non-zero, so setScreenOrientation selects sensor landscape and clears
        // gameCustomerServiceCurrentPortrait before the popup is shown.
        setScreenOrientation(1, activity)
        showCustomerServicePop(activity, customerServiceUrl)
    }

    /**
     * isFullScreen only reaches CustomerServicePop; the game popup never receives it.
     */
    fun showCustomerServicePop(activity: Activity, customerServiceUrl: String, isFullScreen: Boolean = true) {
        if (isGameClient) {
            mGameCustomerServicePop?.showPopWindow(activity, customerServiceUrl)
        } else {
            mCustomerServicePop?.showPopWindow(activity, customerServiceUrl, isFullScreen)
        }
        Log.d("SDKConfigure", "showCustomerServicePop $customerServiceUrl")
    }

    /**
     * Only the popup matching isGameClient gets the URL; the message list cache is untouched.
     */
    internal fun setChatCacheUrl(chatUrl: String) {
        if (isGameClient) {
            mGameCustomerServicePop?.setCurrentShowUrl(chatUrl)
        } else {
            mCustomerServicePop?.setCurrentShowUrl(chatUrl)
        }
    }

    fun dismissMsgListPop() {
        mMessageListPop?.dismissSelf()
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val requests = PermissionRequests.requests
        // requestCode is used as an index into PermissionRequests.requests; a code at or beyond
        // its size is ignored and no callback runs.
        if (requestCode < requests.size) {
            val request = requests[requestCode]
            var allGranted = grantResults.isNotEmpty()
            // Any result other than PERMISSION_GRANTED marks the request as denied; an empty
            // grantResults array (an interrupted request) counts as denied.
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                }
            }
            if (!allGranted) {
                // true when none of the permissions asks for a rationale
                val noRationale = permissions.none {
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                }
                request.callback?.onDenied(noRationale)
            } else {
                request.callback?.onGranted()
            }
            // The entry is removed after its callback runs, whether the permissions were granted
            // or denied.
            PermissionRequests.requests.removeAt(requestCode)
        }
    }


    fun onHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The customer-service popup takes priority. If both popups are showing, only it gets the
        // result, and if neither is showing, the result is dropped.
        if (customerServicePopIsShowing()) {
            if (isGameClient) {
                mGameCustomerServicePop?.onHandleActivityResult(requestCode, resultCode, data)
            } else {
                mCustomerServicePop?.onHandleActivityResult(requestCode, resultCode, data)
            }
        } else if (messageListPopIsShowing()) {
            mMessageListPop?.onHandleActivityResult(requestCode, resultCode, data)
        }
    }


    fun messageListPopIsShowing(): Boolean {
        // Comparing with true turns a missing popup into false.
        return mMessageListPop?.isShowing == true
    }


    fun customerServicePopIsShowing(): Boolean {
        return if (isGameClient) {
            mGameCustomerServicePop?.isShowing == true
        } else {
            mCustomerServicePop?.isShowing == true
        }
    }


    fun dismissCustomerServicePop() {
        if (isGameClient) {
            mGameCustomerServicePop?.dismiss()
        } else {
            mCustomerServicePop?.dismiss()
        }
    }


    fun stopCurrentSession() {
        if (isGameClient) {
            mGameCustomerServicePop?.stopCurrentSession()
        } else {
            mCustomerServicePop?.stopCurrentSession()
        }
        Log.d("SDKConfigure", "stopCurrentSession")
        // Cached URLs of all popups are cleared, not only the active one, after its session stops.
        clearLoadCacheUrl()
    }


    fun resetPopView(context: Context) {
        // Every reference is dropped before recreating, so unlike a repeated init, a popup of the
        // other kind ends up null. The kind comes from isGameClient as last set by init, which is
        // false by default.
        mCustomerServicePop = null
        mMessageListPop = null
        mGameCustomerServicePop = null
        if (isGameClient) {
            mGameCustomerServicePop = GameCustomerServicePop(context)
        } else {
            mCustomerServicePop = CustomerServicePop(context)
        }
        mMessageListPop = MessageListPop(context)
    }

    internal fun setScreenOrientation(screenOrientation: Int, activity: Activity) {
        // Only 0 selects portrait; any other value, such as the 1 from showGameCustomerServicePop,
        // selects sensor landscape. The shared portrait flag is set to match in both cases.
        if (screenOrientation == 0) {//竖屏
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            SDKConstant.gameCustomerServiceCurrentPortrait = true
        } else {//横屏
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            SDKConstant.gameCustomerServiceCurrentPortrait = false
        }
    }
}
