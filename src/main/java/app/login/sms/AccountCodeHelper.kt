/*
 * Requests an SMS verification code for an account id and, once the server accepts, starts a
 * 60-second countdown on the view that asked for it. It also holds two click helpers: a debounced
 * listener and a way to give every view of a Group the same listener. The debounce timestamp lives
 * in this object, so it is shared by every view wired through it.
 */
package app.login.sms

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

import app.login.request.SendSmsInIdRequest

object AccountCodeHelper {
    /**
     * Zero at start, so the first click always passes, because current time minus 0 is far above
     * 500.
     */
    private var lastClickTime = 0L

    fun setDebouncedClickListener(view: View, block: () -> Unit) {
        // ignores clicks that come within 500 ms of the last handled one
        view.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastClickTime > 500L) {
                // Updated only when the block runs; e.g. taps at 1000, 1400 and 1600 ms run, skip,
                // then run, since 1600 minus 1000 is 600.
                lastClickTime = currentTime
                block()
            }
        }
    }

    /**
     * Each referenced id is looked up from the group's root view, and the single listener instance
     * is set on all of them.
     */
    fun setGroupClickListener(group: Group, listener: View.OnClickListener) {
        group.referencedIds.forEach {id ->
            group.rootView.findViewById<View>(id).setOnClickListener(listener)
        }
    }

    fun showToast(activity: Activity, msg: String) {
        GMToastUtils.show(msg)
    }

    /**
     * The value is sent under the "uid" key as a GET; success toasts and starts
     * CodeCountdownFallback on the given view, failure toasts the server message or an empty
     * string.
     */
    fun sendUidCode(countdownView: TextView?, phone: String) {
        val mParams: MutableMap<String, String> = HashMap()
        mParams["uid"] = phone
        val tRequest: AbsBaseRequest = SendSmsInIdRequest()
        tRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
            override fun onRequestSuccess(`object`: ResponseBean<*>?) {
                GMToastUtils.show(ProxyUtils.getString(countdownView?.context, "code_send_success"))
                CodeCountdownFallback(countdownView).start()
            }

            override fun onRequestDefeat(bean: ResponseBean<*>?) {
                // Returns silently with no toast when the view is null or has no context.
                if (countdownView?.context == null) return
                val msg = bean?.msg ?: ""
                GMToastUtils.show(msg)
            }
        })
        tRequest.sendGetRequest(mParams)
    }
}
