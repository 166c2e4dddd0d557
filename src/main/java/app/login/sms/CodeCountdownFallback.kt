/*
 * Same 60-second, 1-second-tick countdown as CodeCountdown, disabling the view while it runs. It
 * differs only in that the tick's color lookup takes the view's context through the bare name, and
 * its text call has no safe-call on the context.
 */
package app.login.sms

import android.os.CountDownTimer
import android.widget.TextView

import com.galravex.lib.util.ProxyUtils

class CodeCountdownFallback(private val countdownView: TextView?): CountDownTimer(60000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        countdownView?.apply {
            context?.let { setTextColor(it.resources.getColor(ProxyUtils.getColor(context, "color_717070"))) }
            isEnabled = false
            text = context.getString(ProxyUtils.getString(context, "second"), (millisUntilFinished/1000).toString())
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
