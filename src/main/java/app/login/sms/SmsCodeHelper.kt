/*
 * Sends SMS code requests in two ways, each ending in a 60-second countdown on success. A plain
 * phone number is first checked against a pattern, then sent through SendSmsRequest under "phone",
 * and its countdown uses CodeCountdownWithContext. An encrypted phone token is sent unchecked
 * through SendSmsV4tRequest under "utoken", and its countdown uses CodeCountdown. A failure in
 * either path toasts the server message. The debounced click helper keeps its own timestamp in
 * this object.
 */
package app.login.sms

import android.content.Context
import android.view.View
import android.widget.TextView

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils

import java.util.regex.Pattern

import app.login.request.SendSmsRequest
import app.login.request.SendSmsV4tRequest

object SmsCodeHelper {

    /**
     * Separate from AccountCodeHelper's timestamp, so a click handled there does not hold back
     * clicks wired here.
     */
    private var lastClickTime = 0L

    fun sendPhoneCode(countdownView: TextView?, phone: String) {
        // Needs exactly 11 digits starting with 1: "13812345678" passes, while a 10-digit number
        // or one with spaces fails.
        val patten = Pattern.compile("^(1[0-9])\\d{9}\$")
        if (!patten.matcher(phone).matches()) {
            // On a bad number, a toast appears only if the view has a context, and no request is
            // sent.
            countdownView?.context?.let {
                showToast(it, it.getString(ProxyUtils.getString(it, "please_input_phone_number")))
            }
            return
        }
        val mParams: MutableMap<String, String> = HashMap()
        mParams["phone"] = phone
        val tRequest: AbsBaseRequest = SendSmsRequest()
        // Taken once at send time and reused by the success callback later.
        val context = countdownView?.context
        tRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
            override fun onRequestSuccess(`object`: ResponseBean<*>?) {
                GMToastUtils.show(ProxyUtils.getString(context, "code_send_success"))
                CodeCountdownWithContext(countdownView, context).start()
            }

            override fun onRequestDefeat(bean: ResponseBean<*>?) {
                // Leaves the callback with no toast when the view or its context is gone.
                showToast(countdownView?.context ?: return, bean?.msg ?: "")
            }
        })
        tRequest.sendGetRequest(mParams)
    }

    fun sendEncryptedPhoneCode(view: TextView?, phoneEncryptedText: String) {
        val mParams: MutableMap<String, String> = HashMap()
        mParams["utoken"] = phoneEncryptedText
        val tRequest: AbsBaseRequest = SendSmsV4tRequest()
        tRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
            override fun onRequestSuccess(`object`: ResponseBean<*>?) {
                GMToastUtils.show(ProxyUtils.getString(view?.context, "code_send_success"))
                CodeCountdown(view).start()
            }

            override fun onRequestDefeat(bean: ResponseBean<*>?) {
                showToast(view?.context ?: return, bean?.msg ?: "")
            }
        })
        tRequest.sendGetRequest(mParams)
    }

    fun showToast(context: Context, msg: String) {
        GMToastUtils.show(msg)
    }

    fun setDebouncedClickListener(view: View, block: () -> Unit) {
        // ignores clicks that come within 500 ms of the last handled one
        view.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // Taps at 1000 and 1400 ms run once; a tap at 1600 ms runs again, since 600 is over
            // 500.
            if (currentTime - lastClickTime > 500L) {
                lastClickTime = currentTime
                block()
            }
        }
    }
}
