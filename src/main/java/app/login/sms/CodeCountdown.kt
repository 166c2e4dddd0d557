/*
 * Runs for 60 seconds with 1-second ticks. Each tick grays and disables the view and shows the
 * seconds left; finishing re-enables it and shows the "get_code" text.
 */
package app.login.sms

import android.os.CountDownTimer
import android.widget.TextView

import com.galravex.lib.util.ProxyUtils

class CodeCountdown(private val countdownView: TextView?): CountDownTimer(60000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        countdownView?.apply {
            context?.let { setTextColor(it.resources.getColor(ProxyUtils.getColor(it, "color_717070"))) }
            isEnabled = false
            // Integer division floors the value, e.g. 59,980 ms left shows as 59.
            text = context?.getString(ProxyUtils.getString(context, "second"), (millisUntilFinished/1000).toString())
        }
    }

    override fun onFinish() {
        countdownView?.apply {
            context?.let { setTextColor(it.resources.getColor(ProxyUtils.getColor(it, "color_717070"))) }
            isEnabled = true
            text = context.getString(ProxyUtils.getString(context, "get_code"))
        }
    }
}
