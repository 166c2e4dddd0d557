package app.login.sms

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView

import com.galravex.lib.util.ProxyUtils

class CodeCountdownWithContext(private val countdownView: TextView?,
                      private val context: Context?): CountDownTimer(60000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        countdownView?.apply {
            // The let guard tests the view's context; the color id comes from the passed context.
            context?.let { setTextColor(it.resources.getColor(ProxyUtils.getColor(this@CodeCountdownWithContext.context, "color_717070"))) }
            isEnabled = false
            // Text becomes null when the passed context is null.
            text = this@CodeCountdownWithContext.context?.getString(ProxyUtils.getString(this@CodeCountdownWithContext.context, "second"), (millisUntilFinished/1000).toString())
        }
    }

    override fun onFinish() {
        countdownView?.apply {
            context?.let { setTextColor(it.resources.getColor(ProxyUtils.getColor(this@CodeCountdownWithContext.context, "color_717070"))) }
            isEnabled = true
            // The string comes from the view's context, but its id is looked up through the passed
            // context.
            text = context.getString(ProxyUtils.getString(this@CodeCountdownWithContext.context, "get_code"))
        }
    }
}
