package example

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.galravex.lib.network.net.HttpConstant
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.galravex.lib.GMSDKManager
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import com.galravex.login.callback.ILoginCallback
import com.galravex.login.callback.ILogoutCallback
import sdk.login.ui.widget.floatview.LoadingHelper

/** The host's login and logout callbacks, and how the runner fills the login screens. */
object LoginJobs {

    fun callback(host: ExampleActivity) = object : ILoginCallback {
        override fun loginSuccess(data: LoginBean) {
            // the game is in front again once the login screen closes (Robolectric does not resume it)
            GMSDKManager.onResume(host)
            host.window.decorView.post {
                host.status("logged in: uid=${data.uid} token=${data.token} float ball=${LoadingHelper.getInstance().isShowing} box=${SDKLoginManager.isBoxLogin()}")
            }
        }

        override fun loginDefeat(code: Int, msg: String) = host.status("login refused: $code $msg")
    }

    fun login(host: ExampleActivity) = SDKLoginManager.login(host, "game1", HttpConstant.SDK_CHANNEL_ID, callback(host))

    /** The box hands the game the current session's token on the clipboard, then the game auto-logs in. */
    fun boxAutoLogin(host: ExampleActivity) {
        val token = host.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("X-Token", "")
        (host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("token", token))
        SDKLoginManager.autoLogin(host, "game1", HttpConstant.SDK_CHANNEL_ID, callback(host))
    }

    fun logout(host: ExampleActivity) {
        SDKLoginManager.addLogoutCallback(object : ILogoutCallback {
            override fun logout() = host.status("logged out")
        })
        SDKLoginManager.logout()
    }

    /** No saved account yet: register one; else log in with the saved one. */
    fun passwordScreen(screen: Activity) {
        val account = screen.findViewById<EditText>(ProxyUtils.getControl(screen, "et_psw_login_account"))!!
        if (account.text.isEmpty()) {
            click(screen, "tv_register")
        } else {
            check(screen, "checkbox")
            click(screen, "btn_psw_login")
        }
    }

    fun registerScreen(screen: Activity) {
        for ((field, text) in listOf("et_account" to "player01", "et_password" to "abc123", "et_again_password" to "abc123")) {
            screen.findViewById<EditText>(ProxyUtils.getControl(screen, field))!!.setText(text)
            println("   type $field: $text")
        }
        check(screen, "checkbox")
        click(screen, "btn_register")
    }

    private fun check(screen: Activity, id: String) {
        screen.findViewById<CheckBox>(ProxyUtils.getControl(screen, id))!!.isChecked = true
    }

    /** Taps the view with this id (the account screens use it too). */
    fun click(screen: Activity, id: String) {
        Thread.sleep(510) // the screens ignore a second tap within 500 ms
        println("   click $id")
        screen.findViewById<View>(ProxyUtils.getControl(screen, id))!!.performClick()
    }
}
