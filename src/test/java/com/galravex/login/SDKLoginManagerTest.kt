/*
 * Tests SDKLoginManager's login jobs end to end under Robolectric against StandInServer, using
 * LoginTestBase's game activity, callback and helpers. registered creates an account through
 * RegisterHelper, waits for the callback and returns its LoginBean with user reset, so a test can
 * start from a known account. Each test then follows one login path screen by screen: session
 * restore at init, the channel check, registration with the float ball, password and SMS code
 * login, auto and box login, saved accounts, the weak-password tip, new-device and missing-device
 * checks, cancellation and game updates. Tests assert on callback events, stored preferences,
 * request counts and the screens started.
 */
package com.galravex.login

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.log.LoginAccountAdapter
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.bean.LoginBean
import android.widget.TextView
import app.login.callback.RegisterHelper
import com.galravex.lib.GMSDKManager
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.db.login.PasswordLoginSql
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.login.callback.ILogoutCallback
import com.galravex.login.view.AutoLoginActivity
import com.galravex.login.view.BindPhoneAndLoginActivity
import com.galravex.login.view.CodeLoginActivity
import com.galravex.login.view.GiftBagActivity
import com.galravex.login.view.PasswordLoginActivity
import com.galravex.login.view.PasswordRegisterActivity
import com.galravex.login.view.PhoneVerifyLoginActivity
import com.galravex.login.view.FastRegisterActivity
import com.galravex.login.view.RealNameActivity
import com.galravex.login.view.LoginVerifyRemindActivity
import com.galravex.login.view.UserAgreementActivity
import com.galravex.login.view.WebViewActivity
import app.login.presenter.PhoneBindPresenterImpl
import app.login.request.CancelUserRequest
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.AccountLogOffBean
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import app.login.sms.SmsCodeHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import sdk.login.ui.widget.floatview.LoadingHelper

@RunWith(RobolectricTestRunner::class)
class SDKLoginManagerTest : LoginTestBase() {

    /**
     * These are the preferences where the SDK keeps the session. Tests seed them and read the
     * token, uid and user name here.
     */
    private val session get() = game.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)

    /** An account made through the registration the screens use (the session is then stored). */
    private fun registered(name: String, password: String): LoginBean {
        login()
        RegisterHelper().register(mutableMapOf("username" to name, "password" to password, "type" to 1))
        waitFor("registration") { user != null }
        events.clear()
        // The account is returned and user is set back to null, so a later wait on user sees only
        // the next login.
        return user!!.also { user = null }
    }

    @Test
    fun moduleInitRestoresTheStoredSession() {
        // A session is seeded before init as if kept from an earlier run. init is then expected to
        // restore the token header, uid and user name from it.
        session.edit().putString("X-Token", "t-1").putString("xqhy_uid", "42").putString("username", "p1").commit()
        GMSDKManager.init(game)
        assertEquals(1, LoginConstants.USE_LOGIN)
        assertTrue(SDKConstant.IS_INIT_LOGIN)
        assertEquals("t-1", HttpRequestHelper.getHeaders()["X-Token"])
        assertEquals("42", LoginModuleService().getUserId())
        assertEquals("p1", LoginModuleService().getUserUserName())
    }

    @Test
    fun loginOpensThePasswordScreenOnlyForTheConfiguredChannel() {
        // A channel other than HttpConstant.SDK_CHANNEL_ID is refused at once with code -100, and
        // no screen is started before the valid login.
        SDKLoginManager.login(game, "game1", "other-channel", callback)
        assertEquals(listOf("defeat -100 登录相关参数异常"), events)
        login()
        started<PasswordLoginActivity>()
    }

    @Test
    fun registerThenLogInWithTheAccountShowsTheFloatBall() {
        login()
        val screen = started<PasswordLoginActivity>()
        screen.click("tv_register")
        val register = started<PasswordRegisterActivity>()
        register.type("et_account", "player01")
        register.type("et_password", "abc123")
        register.type("et_again_password", "abc123")
        register.agree()
        register.view<TextView>("btn_register").performClick()
        waitFor("registration") { user != null }
        val uid = user!!.uid!!
        // A fresh registration is flagged with isReigster 1.
        assertEquals(1, user!!.isReigster)
        // The registered user's token is the one stored in the session.
        assertEquals(session.getString("X-Token", null), user!!.token)
        assertEquals(uid, LoginModuleService().getUserId())
        // Registration also sent a statistics event to the server.
        assertTrue(server.received.any { it.path == "/api/statistics/event" })

        // the game resumes: the float ball comes up; its gift entry (named by loadSdkData) opens the gift page
        waitFor("sdk data") { LoadingHelper.getInstance().giftUrl != null }
        // Once the gift URL is loaded, resuming shows the float ball. Its gift, privacy and
        // agreement entries open pages whose URLs end in the checked paths.
        LoginModuleService().onResume(game)
        waitFor("float ball") { LoadingHelper.getInstance().isShowing }
        LoadingHelper.getInstance().viewHolder.giftImage!!.performClick()
        assertTrue(started<GiftBagActivity>().intent.getStringExtra("KEY_URL")!!.endsWith("/h5/gift"))
        LoadingHelper.getInstance().viewHolder.privacyImage!!.performClick()
        started<UserAgreementActivity>().click("userAgreementTv")
        assertTrue(started<WebViewActivity>().intent.getStringExtra("url")!!.endsWith("/privacy/resign.html"))
        // onPause hides the float ball again.
        LoginModuleService().onPause()
        assertFalse(LoadingHelper.getInstance().isShowing)

        // log in again with it: the saved account is filled in
        user = null
        // Opening the login again fills in the last saved account, so agreeing and clicking log in
        // the same uid.
        val again = started<PasswordLoginActivity>(from = { login() })
        assertEquals("player01", again.view<TextView>("et_psw_login_account").text.toString())
        again.agree()
        again.click("btn_psw_login")
        waitFor("login") { user != null }
        assertEquals(uid, user!!.uid)
        assertEquals(session.getString("X-Token", null), user!!.token)
    }

    @Test
    fun passwordLoginIsRefusedOnAWrongPasswordAndAnEmptyAccount() {
        registered("player02", "abc123")
        val screen = started<PasswordLoginActivity>(from = { login() })
        screen.agree()
        // The account is left empty. The screen refuses it with a toast, and no loginv2 request is
        // sent.
        screen.type("et_psw_login_password", "abc124")
        screen.type("et_psw_login_account", "")
        screen.click("btn_psw_login")
        assertEquals("请输入账号", toast())
        assertEquals(0, requests("v4a/loginv2"))

        screen.type("et_psw_login_account", "player02")
        screen.click("btn_psw_login")
        // With the account typed, the server refuses the wrong password with code 20002. The
        // callback and a toast report it, and no user is set.
        waitFor("refusal") { events.isNotEmpty() }
        assertEquals(listOf("defeat 20002 密码错误"), events)
        assertEquals("密码错误", toast())
        assertNull(user)
    }

    @Test
    fun autoLoginChecksTheStoredTokenElseOpensTheLoginScreen() {
        val account = registered("player03", "abc123")
        // A stored token makes auto-login check it with one checkToken request and log in the same
        // uid.
        SDKLoginManager.autoLogin(game, "game1", HttpConstant.SDK_CHANNEL_ID, callback)
        started<AutoLoginActivity>()
        waitFor("auto-login") { user != null }
        assertEquals(account.uid, user!!.uid)
        assertEquals(1, requests("v4a/checkToken"))

        // the box hands the session's token over on the clipboard: that login is a box login
        SDKLoginManager.isBox = false
        (game.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText("token", session.getString("X-Token", "")))
        user = null
        // With isBox false and the session token on the clipboard, this auto-login takes the token
        // and counts as a box login.
        SDKLoginManager.autoLogin(game, "game1", HttpConstant.SDK_CHANNEL_ID, callback)
        started<AutoLoginActivity>()
        waitFor("box login") { user != null }
        assertTrue(SDKLoginManager.isBoxLogin())

        // Without a stored token, auto-login opens the password screen and reports no user. The
        // count stays at 2, one from each earlier auto-login, so no check was made this time.
        session.edit().remove("X-Token").commit()
        user = null
        SDKLoginManager.autoLogin(game, "game1", HttpConstant.SDK_CHANNEL_ID, callback)
        started<AutoLoginActivity>()
        started<PasswordLoginActivity>()
        assertNull(user)
        assertEquals(2, requests("v4a/checkToken"))
    }

    @Test
    fun oneClickSwitchedOnWithoutABusinessIdOpensThePasswordScreen() {
        // This initYidun reply switches one-click login on with no business id. Auto-login then
        // falls back to the password screen, and so does a plain login afterwards.
        server.handle("/api/user/initYidun") { StandInServer.Reply.ok(mapOf("switch" to 1, "firstShow" to 1)) }
        SDKLoginManager.autoLogin(game, "game1", HttpConstant.SDK_CHANNEL_ID, callback)
        started<AutoLoginActivity>()
        started<PasswordLoginActivity>()
        started<PasswordLoginActivity>(from = { login() })
    }

    @Test
    fun logoutReachesTheGameAndClearsTheSession() {
        var loggedOut = 0
        SDKLoginManager.addLogoutCallback(object : ILogoutCallback {
            override fun logout() {
                loggedOut++
            }
        })
        registered("player04", "abc123")
        assertTrue(LoginConstants.isLogin)
        // Logout through the module service reaches the game callback once and clears the login
        // flag, the uid and the X-Token header.
        LoginModuleService().logout()
        assertEquals(1, loggedOut)
        assertFalse(LoginConstants.isLogin)
        assertEquals("", LoginModuleService().getUserId())
        assertNull(HttpRequestHelper.getHeaders()["X-Token"])
    }

    @Test
    fun smsCodeLoginRefusesAMalformedPhoneThenCountsDownAndLogsIn() {
        val screen = started<PasswordLoginActivity>(from = { login() })
        screen.click("tv_code_login")
        val code = started<CodeLoginActivity>()
        // The screen refuses a seven-digit phone with a toast, and no sendSms request is made.
        code.type("et_account", "1381234")
        code.view<TextView>("tv_send_code").performClick()
        assertEquals("请输入正确的手机号", toast())
        assertEquals(0, requests("sendSms"))

        code.type("et_account", "13812345678")
        code.view<TextView>("tv_send_code").performClick()
        // After sending, the button shows a countdown ending in "s" and stays disabled.
        waitFor("code sent") { code.view<TextView>("tv_send_code").text.endsWith("s") }
        assertFalse(code.view<TextView>("tv_send_code").isEnabled)
        assertEquals("验证码已发送", toast())
        // Advancing the main looper 61 seconds runs the whole countdown, so the button is enabled
        // again with its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(code.view<TextView>("tv_send_code").isEnabled)
        assertEquals("获取验证码", code.view<TextView>("tv_send_code").text.toString())

        code.type("et_code", codes().getValue("13812345678"))
        code.agree()
        code.view<TextView>("btn_login").performClick()
        waitFor("login") { user != null }
        // A code login names the user after the phone number, and the code screen finishes.
        assertEquals("13812345678", user!!.userName)
        assertTrue(code.isFinishing)
    }

    @Test
    fun savedAccountsDropDownPicksAndForgets() {
        // Two accounts are saved with a 5 ms pause so their stored times differ. The newer one is
        // filled in, and the drop-down toggle shows.
        SavePasswordLoginAccount.saveAccount("older01", "abc123")
        Thread.sleep(5)
        SavePasswordLoginAccount.saveAccount("newer01", "xyz789")
        val screen = started<PasswordLoginActivity>(from = { login() })
        assertEquals("newer01", screen.view<TextView>("et_psw_login_account").text.toString())
        assertEquals(View.VISIBLE, screen.view<View>("cb_psw_login_account").visibility)

        // The adapter is private, so it is read by reflection. A RecyclerView laid out at 600 by
        // 800 then turns its rows into views that can be clicked.
        val adapter = PasswordLoginActivity::class.java.getDeclaredField("mLoginAccountAdapter")
            .apply { isAccessible = true }.get(screen) as LoginAccountAdapter
        val rows = RecyclerView(screen).apply {
            layoutManager = LinearLayoutManager(screen)
            this.adapter = adapter
            measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 600, 800)
        }
        // Row 1 holds the older account, since rows follow newest-first order; picking it fills
        // both fields.
        rows.getChildAt(1).performClick()
        assertEquals("older01", screen.view<TextView>("et_psw_login_account").text.toString())
        assertEquals("abc123", screen.view<TextView>("et_psw_login_password").text.toString())

        // Deleting row 0, the newer account, removes it from the database and from the adapter.
        rows.getChildAt(0).findViewById<View>(ProxyUtils.getControl(screen, "iv_delete")).performClick()
        assertEquals(listOf("older01"), PasswordLoginSql.query().map { it.account })
        assertEquals(1, adapter.itemCount)
    }

    @Test
    fun theRememberedPasswordStaysOutOfThePreferencesAndAWeakOneStillBringsTheTip() {
        // The password abcdef is the weak one the later tip is about.
        registered("player09", "abcdef")
        passwordScreenLogin("player09", "abcdef")
        val realName = started<RealNameActivity>()
        realName.type("et_real_name", "张三")
        realName.type("et_id_card", "11010119900101123X")
        realName.click("btn_submit")
        // The wait ends on the single authentication request.
        waitFor("identification") { requests("cheackAuthentication") == 1 }
        // The account is remembered under sp_account, but no password is written there.
        val stored = game.getSharedPreferences("sp_account", Context.MODE_PRIVATE)
        assertEquals("player09", stored.getString("account", null))
        assertNull(stored.getString("password", null))

        // the next login: the remembered password of the account is weak, so the tip comes up
        user = null
        // The second login shows the tip alert with this account's name in its text.
        passwordScreenLogin("player09", "abcdef")
        waitFor("login") { user != null }
        val tip = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(tip.isShowing)
        assertEquals("账号player09的密码过于简单，建议修改密码",
            tip.findViewById<TextView>(ProxyUtils.getControl(game, "tv_tip_msg"))!!.text.toString())
    }

    @Test
    fun eachFormsButtonFollowsOnlyItsOwnFields() {
        // Two password screens and two register screens are open at once. Each button's enabled
        // state follows only its own screen's fields, so completing one form never enables the
        // other.
        val first = started<PasswordLoginActivity>(from = { login() })
        first.type("et_psw_login_account", "player11")
        val second = started<PasswordLoginActivity>(from = { login() })
        second.type("et_psw_login_account", "player12")
        second.type("et_psw_login_password", "abc123")
        assertTrue(second.view<View>("btn_psw_login").isEnabled)
        first.type("et_psw_login_account", "player13")
        assertFalse(first.view<View>("btn_psw_login").isEnabled)

        first.click("tv_register")
        val register = started<PasswordRegisterActivity>()
        register.type("et_account", "player14")
        first.click("tv_register")
        val other = started<PasswordRegisterActivity>()
        other.type("et_account", "player15")
        other.type("et_password", "abc123")
        other.type("et_again_password", "abc123")
        assertTrue(other.view<View>("btn_register").isEnabled)
        register.type("et_account", "player16")
        assertFalse(register.view<View>("btn_register").isEnabled)
    }

    /** On the bind screen: the phone, an SMS code sent to it, then bind. */
    private fun bindWithCode(bind: BindPhoneAndLoginActivity, phone: String) {
        bind.type("et_account", phone)
        bind.view<View>("tv_send_code").performClick()
        // This polls until the server holds a code for this phone.
        waitFor("code") { codes().containsKey(phone) }
        bind.type("et_code", codes().getValue(phone))
        bind.view<View>("btn_bind").performClick()
    }

    @Test
    fun loginFromANewDeviceGoesThroughTheSmsCheck() {
        val account = registered("player05", "abc123")
        // A phone is bound to the account directly through SmsCodeHelper and
        // PhoneBindPresenterImpl. The bind uses up the code, so the wait ends when no codes are
        // left.
        SmsCodeHelper.sendPhoneCode(null, "13900000001")
        waitFor("code") { codes().containsKey("13900000001") }
        PhoneBindPresenterImpl().bindPhone("13900000001", codes().getValue("13900000001"))
        waitFor("bind") { codes().isEmpty() }

        val screen = passwordScreenLogin("player05", "abc123")
        waitFor("login") { user != null }
        // The first login succeeded on device-1. Switching the id to device-2 makes the next login
        // verify the bound phone by SMS.
        device("device-2")
        user = null
        screen.click("btn_psw_login")
        val verify = started<LoginVerifyRemindActivity>()
        // The masked phone keeps its first three and last four digits: 13900000001 shows as
        // 139****0001.
        assertEquals("139****0001", verify.view<TextView>("currentPhoneTv").text.toString())
        verify.view<View>("verifyBtn").performClick()
        verify.view<View>("tv_send_code").performClick()
        waitFor("code") { codes().containsKey("13900000001") }
        verify.type("et_code", codes().getValue("13900000001"))
        verify.view<View>("btn_login").performClick()
        waitFor("login") { user != null }
        // The verified login returns the same uid, and the verification screen finishes.
        assertEquals(account.uid, user!!.uid)
        assertTrue(verify.isFinishing)
    }

    @Test
    fun quickRegistrationTakesTheServersAccountAndLogsIn() {
        val screen = started<PasswordLoginActivity>(from = { login() })
        waitFor("quick registration offer") { screen.view<View>("fastRegisterBtn").visibility == View.VISIBLE }
        screen.click("fastRegisterBtn")
        val quick = started<FastRegisterActivity>()
        waitFor("generated account") { quick.view<TextView>("et_account").text.isNotEmpty() }
        val name = quick.view<TextView>("et_account").text.toString()
        quick.agree()
        quick.click("btn_register")
        waitFor("registration") { user != null }
        assertEquals(name, user!!.userName)
        assertEquals(listOf(name), PasswordLoginSql.query().map { it.account })
        assertNull(game.getSharedPreferences("sp_account", Context.MODE_PRIVATE).getString("password", null))
    }

    @Test
    fun updateGameIdTellsTheServerWhatIsPlayed() {
        val account = registered("player06", "abc123")
        SDKLoginManager.updateGameId("game2")
        // updateGameId sends one user_play request carrying the user's uid and the new game id.
        waitFor("user_play") { requests("user_play") == 1 }
        val sent = server.received.first { it.path == "/api/user/user_play" }.params()
        assertEquals(account.uid, sent["user_id"])
        assertEquals("game2", sent["game_id"])
    }

    @Test
    fun loginFromANewDeviceWithoutAPhoneBindsOneFirst() {
        val account = registered("player07", "abc123")
        val screen = passwordScreenLogin("player07", "abc123")
        waitFor("login") { user != null }
        device("device-2")
        user = null
        screen.click("btn_psw_login")
        // Without a bound phone, a new-device login opens the bind screen. Binding then logs in
        // and sets the user's mobile.
        val bind = started<BindPhoneAndLoginActivity>()
        bindWithCode(bind, "13900000002")
        waitFor("login") { user != null }
        assertEquals(account.uid, user!!.uid)
        assertEquals("13900000002", user!!.mobile)
    }

    @Test
    fun bindingAPhoneForAnAccountBeingCancelledAsksOnTheBindScreen() {
        val account = registered("player09", "abc123")
        val screen = passwordScreenLogin("player09", "abc123")
        waitFor("login") { user != null }
        var cancelled = false
        // The account is cancelled directly through CancelUserRequest before the new-device login.
        CancelUserRequest().apply {
            setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<AccountLogOffBean>?>() {
                override fun onRequestSuccess(data: ResponseBean<AccountLogOffBean>?) { cancelled = true }
                override fun onRequestDefeat(data: ResponseBean<*>?) {}
            })
        }.sendPostRequest(mutableMapOf("uid" to account.uid))
        waitFor("cancellation") { cancelled }
        device("device-2")
        user = null
        screen.click("btn_psw_login")
        val bind = started<BindPhoneAndLoginActivity>()
        bindWithCode(bind, "13900000004")
        // For an account under cancellation, binding shows a dialog and keeps the bind screen
        // open.
        waitFor("cancellation dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertFalse(bind.isFinishing)
        // A fresh code is issued and typed in before the dialog is confirmed.
        SmsCodeHelper.sendPhoneCode(null, "13900000004")
        waitFor("code") { codes().containsKey("13900000004") }
        bind.type("et_code", codes().getValue("13900000004"))
        ShadowDialog.getLatestDialog().findViewById<View>(ProxyUtils.getControl(game, "tv_ok")).performClick()
        waitFor("login") { user != null }
        // Confirming sends bindPhoneLogin with is_cancel=1, logs in and finishes the bind screen.
        assertEquals("1", server.received.last { it.path == "/api/user/bindPhoneLogin" }.params()["is_cancel"])
        assertTrue(bind.isFinishing)
    }

    @Test
    fun loginWithoutADeviceIdVerifiesTheBoundPhone() {
        val account = registered("player08", "abc123")
        SmsCodeHelper.sendPhoneCode(null, "13900000003")
        waitFor("code") { codes().containsKey("13900000003") }
        PhoneBindPresenterImpl().bindPhone("13900000003", codes().getValue("13900000003"))
        waitFor("bind") { codes().isEmpty() }
        // An empty device id sends the password login to verification of the bound phone.
        device("")
        passwordScreenLogin("player08", "abc123")
        val verify = started<PhoneVerifyLoginActivity>()
        // The same mask as on the new-device screen: the first three and last four digits are
        // kept.
        assertEquals("139****0003", verify.view<TextView>("et_account").text.toString())
        verify.click("tv_send_code")
        waitFor("code") { codes().containsKey("13900000003") }
        verify.type("et_code", codes().getValue("13900000003"))
        verify.view<View>("btn_login").performClick()
        waitFor("login") { user != null }
        assertEquals(account.uid, user!!.uid)
        assertTrue(verify.isFinishing)
    }
}
