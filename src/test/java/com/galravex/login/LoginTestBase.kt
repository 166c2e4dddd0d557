package com.galravex.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.galravex.lib.GMSDKManager
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.login.PasswordLoginSql
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.oaid.OAIDConstants
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.bean.LoginBean
import com.galravex.login.callback.ILoginCallback
import com.galravex.login.view.PasswordLoginActivity
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** The game's side of the login jobs: the SDK started on a game Activity against the stand-in server. */
abstract class LoginTestBase {
    protected lateinit var server: StandInServer
    protected lateinit var game: Activity
    protected val events = mutableListOf<String>()
    protected var user: LoginBean? = null
    protected val callback = object : ILoginCallback {
        override fun loginSuccess(data: LoginBean) {
            user = data
            events += "success"
        }

        override fun loginDefeat(code: Int, msg: String) {
            events += "defeat $code $msg"
        }
    }

    @Before
    fun startSdk() {
        server = StandInServer.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        device("device-1")
        GMSDKManager.init(game)
        LoginConstants.isLogin = false
        SDKConstant.gameCustomerServiceCurrentPortrait = false // another test may leave a service page up
        PasswordLoginSql.query().forEach { PasswordLoginSql.delete(it) }
    }

    @After
    fun stopServer() = server.stop()

    /** The device id the password login sends: OAID when the phone-state permission is held, else ANDROID_ID. */
    protected fun device(id: String) {
        Settings.Secure.putString(game.contentResolver, Settings.Secure.ANDROID_ID, id)
        OAIDConstants.OAID = id
    }

    protected fun login() = SDKLoginManager.login(game, "game1", HttpConstant.SDK_CHANNEL_ID, callback)

    /** Opens the password screen as the game does and logs in there with this account. */
    protected fun passwordScreenLogin(name: String, password: String): PasswordLoginActivity {
        val screen = started<PasswordLoginActivity>(from = { login() })
        screen.agree()
        screen.type("et_psw_login_account", name)
        screen.type("et_psw_login_password", password)
        screen.click("btn_psw_login")
        return screen
    }

    /** Runs main-thread work until [done] (requests answer on other threads). */
    protected fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(15)
        }
        fail("timed out waiting for $what")
    }

    /** Builds the next Activity of type [T] that the SDK started (Robolectric only records the intent). */
    protected inline fun <reified T : Activity> started(from: () -> Unit = {}): T {
        from()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        waitFor("start of ${T::class.java.simpleName}") {
            while (found == null) {
                val next = app.nextStartedActivity ?: break
                if (next.component?.className == T::class.java.name) found = next
            }
            found != null
        }
        return Robolectric.buildActivity(T::class.java, found).setup().get()
    }

    protected fun <V : View> Activity.view(name: String): V = findViewById(ProxyUtils.getControl(this, name))!!

    protected fun Activity.type(name: String, text: String) = view<EditText>(name).setText(text)

    protected fun Activity.agree() {
        view<CheckBox>("checkbox").isChecked = true
    }

    /** Clicks past the screens' 500 ms double-tap guard. */
    protected fun Activity.click(name: String) {
        Thread.sleep(510)
        view<View>(name).performClick()
    }

    protected fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()
    }

    protected fun requests(path: String) = server.received.count { it.path == "/api/user/$path" }

    /** The SMS codes the stand-in has sent and not yet used, by phone. */
    @Suppress("UNCHECKED_CAST")
    protected fun codes() = server.state["login.smsCodes"] as Map<String, String>
}
