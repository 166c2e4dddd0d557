package example

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.callback.IClickAccountLogOffCallback
import com.galravex.login.callback.IIdentificationCallback
import com.galravex.login.callback.ILogoutCallback
import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** The account centre's jobs: the host's identification and cancellation callbacks, and how the runner answers the account screens. */
object AccountJobs {

    fun realName(host: ExampleActivity) {
        SDKLoginManager.setIdentificationCallback(object : IIdentificationCallback {
            override fun identificationSuccess(ageStatus: Int) = host.status("identified: age status $ageStatus")
        })
        SDKLoginManager.openIdentification(host)
    }

    /** What to tap next on the account screens (AccountActivity, MoreActivity), in order. */
    private val taps = ArrayDeque<String>()

    /** Opens the account centre and taps through these entries. */
    fun open(host: ExampleActivity, vararg path: String) {
        taps.clear()
        taps.addAll(path)
        SDKLoginManager.gameAccount(host)
    }

    fun next(screen: Activity) {
        LoginJobs.click(screen, taps.removeFirstOrNull() ?: return)
    }

    /** More → account cancellation; the host allows it (no trade, not in a game) and hears of the logout. */
    fun cancel(host: ExampleActivity) {
        SDKLoginManager.clickAccountLogOffCallback = object : IClickAccountLogOffCallback {
            override fun clickAccountLogOff() {
                SDKLoginManager.logOffCode = 0
                SDKLoginManager.isPlaying = false
                SDKLoginManager.checkAccountLogOff()
            }
        }
        SDKLoginManager.addLogoutCallback(object : ILogoutCallback {
            override fun logout() = host.status("logged out: account being cancelled")
        })
        open(host, "tv_more_settings", "tv_accountLogOff")
    }

    /** Confirms the identity, then cancels the account. */
    fun logOffScreen(screen: Activity) {
        fill(screen)
        LoginJobs.click(screen, "btn_check")
        val logOff = screen.findViewById<View>(ProxyUtils.getControl(screen, "btn_log_off"))!!
        repeat(200) { if (logOff.visibility != View.VISIBLE) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) } }
        LoginJobs.click(screen, "btn_log_off")
    }

    fun realNameScreen(screen: Activity) {
        fill(screen)
        LoginJobs.click(screen, "btn_submit")
    }

    private fun fill(screen: Activity) {
        for ((field, text) in listOf("et_real_name" to "张三", "et_id_card" to "11010119900101123X")) {
            screen.findViewById<EditText>(ProxyUtils.getControl(screen, field))!!.setText(text)
            println("   type $field: $text")
        }
    }
}
