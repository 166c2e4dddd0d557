/*
 * Walks the account centre screens as a user would, against StandInServer. The session comes from
 * a registration, and the centre is opened through SDKLoginManager.gameAccount. The helpers build
 * on LoginTestBase: accountCentre logs in, registers, clears events and opens AccountActivity;
 * bindPhone and forgotPassword replay the screen flows; codeSentTo reads the SMS codes the server
 * has issued. Each test then drives one job, such as binding or changing a phone, changing or
 * resetting a password, real-name identification, cancellation or the float ball's entries. It
 * checks the result in the login preferences, the host's callbacks, the server's received requests
 * and the toasts.
 */
package com.galravex.login

import android.content.Context
import android.view.View
import android.widget.TextView
import app.login.callback.RegisterHelper
import com.galravex.lib.network.net.HttpConstant
import com.galravex.login.callback.IClickAccountLogOffCallback
import com.galravex.login.callback.IIdentificationCallback
import com.galravex.login.callback.ILogoutCallback
import com.galravex.login.view.AccountActivity
import com.galravex.login.view.AccountLogOffActivity
import com.galravex.login.view.BindPhoneActivity
import com.galravex.login.view.ChangePassWordActivity
import com.galravex.login.view.ChangePasswordVerificationPhone
import com.galravex.login.view.ChangePhoneActivity
import com.galravex.login.view.ChangephoneVerifitionActivity
import com.galravex.login.view.CustomerServiceActivity
import com.galravex.login.view.FindUserNamePhoneChangePwdActivity
import com.galravex.login.view.InvoiceHelperActivity
import com.galravex.login.view.MoreActivity
import com.galravex.login.view.PasswordLoginActivity
import com.galravex.login.view.RealNameActivity
import com.galravex.login.view.SetNewPasswordActivity
import com.galravex.login.view.VerifitionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import com.galravex.lib.util.ProxyUtils
import sdk.login.ui.widget.floatview.LoadingHelper
import standin.StandInServer

/** The account centre's jobs, from SDKLoginManager.gameAccount after a login, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountCentreTest : LoginTestBase() {

    /**
     * The preferences where the SDK keeps the session. The tests read the bound phone, the age
     * status and the token from here.
     */
    private val session get() = game.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)

    /**
     * This is null until the server has issued a code for this phone, so callers wait on it before
     * typing the code.
     */
    private fun codeSentTo(phone: String): String? = codes()[phone]

    /** Registers (the session is stored) and opens the account centre as the game does. */
    private fun accountCentre(name: String, password: String = "abc123"): AccountActivity {
        // login() hands callback to the SDK. The registration that follows reports through it, and
        // that report sets user.
        login()
        RegisterHelper().register(mutableMapOf("username" to name, "password" to password, "type" to 1))
        waitFor("registration") { user != null }
        // Clearing events leaves only what the centre's own jobs report.
        events.clear()
        return started { SDKLoginManager.gameAccount(game) }
    }

    private fun AccountActivity.bindPhone(phone: String) {
        click("tv_change_bind_phone")
        val bind = started<BindPhoneActivity>()
        bind.type("et_account", phone)
        bind.click("tv_send_code")
        // The code is issued asynchronously; reading it before it exists would fail on the !!
        // below.
        waitFor("code") { codeSentTo(phone) != null }
        bind.type("et_code", codeSentTo(phone)!!)
        bind.click("btn_bind")
        // Binding counts as done once the stored session holds the new phone.
        waitFor("bound phone") { session.getString("xqhy_phone", "") == phone }
    }

    private fun passwordLogin(name: String, password: String): PasswordLoginActivity {
        // Resetting user and events lets the wait below tell this login's reply apart from an
        // earlier one.
        user = null
        events.clear()
        val screen = passwordScreenLogin(name, password)
        // Either outcome ends the wait: a success sets user, and a refusal adds a defeat event.
        waitFor("login reply") { user != null || events.isNotEmpty() }
        return screen
    }

    /** The login screen's forgot-password screen, with the account submitted. */
    private fun forgotPassword(account: String): FindUserNamePhoneChangePwdActivity {
        // from runs login() first, so the queue of started activities holds the password screen
        // this call builds.
        val screen = started<PasswordLoginActivity>(from = { login() })
        screen.click("tv_forget_password")
        val find = started<FindUserNamePhoneChangePwdActivity>()
        find.type("edit_forget_pwd_account", account)
        find.click("btn_forget_pwd_submit")
        return find
    }

    @Test
    fun bindPhoneWithTheIssuedCodeAndRefuseAWrongOne() {
        val centre = accountCentre("acc01")
        assertEquals("acc01", centre.view<TextView>("tv_account").text.toString())
        centre.click("tv_change_bind_phone")
        val bind = started<BindPhoneActivity>()
        bind.type("et_account", "13800000001")
        bind.click("tv_send_code")
        waitFor("code") { codeSentTo("13800000001") != null }
        val code = codeSentTo("13800000001")!!
        // This picks a code that surely differs from the issued one: 999999, or 999998 when 999999
        // was issued.
        bind.type("et_code", if (code == "999999") "999998" else "999999")
        bind.click("btn_bind")
        waitFor("refusal") { toast() == "验证码错误" }
        // A refused code leaves the stored phone empty.
        assertEquals("", session.getString("xqhy_phone", ""))

        // The same bind screen then takes the right code, stores the phone and finishes.
        bind.type("et_code", code)
        bind.click("btn_bind")
        waitFor("bound phone") { session.getString("xqhy_phone", "") == "13800000001" }
        assertTrue(bind.isFinishing)
    }

    @Test
    fun changeTheBoundPhoneAfterTheOldOnesCode() {
        accountCentre("acc08").bindPhone("13800000008")
        // A new centre is opened so its label reflects the phone now stored in the session.
        val centre = started<AccountActivity> { SDKLoginManager.gameAccount(game) }
        assertEquals("更换绑定手机", centre.view<TextView>("tv_change_bind_phone").text.toString())
        centre.click("tv_change_bind_phone")
        val verify = started<ChangephoneVerifitionActivity>()
        // The old phone is shown masked, with its first three and last two digits kept:
        // 13800000008 becomes 138******08.
        assertEquals("138******08", verify.view<TextView>("et_account").text.toString())
        verify.click("tv_send_code")
        waitFor("code") { codeSentTo("13800000008") != null }
        verify.type("et_code", codeSentTo("13800000008")!!)
        // A right code for the old phone leads to the screen for the new one.
        verify.click("btn_login")
        val change = started<ChangePhoneActivity>()
        change.type("et_account", "13900000008")
        change.click("tv_send_code")
        waitFor("code") { codeSentTo("13900000008") != null }
        change.type("et_code", codeSentTo("13900000008")!!)
        change.click("btn_bind")
        waitFor("new phone") { session.getString("xqhy_phone", "") == "13900000008" }
        // Both the verification and the change screens finish once the new phone is stored.
        assertTrue(change.isFinishing && verify.isFinishing)
    }

    @Test
    fun changedPasswordIsTheOneTheNextLoginTakes() {
        val centre = accountCentre("acc02", "abc123")
        val logouts = mutableListOf<String>()
        SDKLoginManager.addLogoutCallback(object : ILogoutCallback {
            override fun logout() { logouts += "logout" }
        })
        centre.click("tv_change_password")
        val change = started<ChangePassWordActivity>()
        // The new entries differ (xyz789 against xyz788). The screen catches this before any
        // request is sent, so its toast is checked at once without a wait.
        change.type("edit_old_password", "abc124")
        change.type("edit_new_password", "xyz789")
        change.type("edit_new_again_password", "xyz788")
        change.click("tv_submit")
        assertEquals("两次新密码不一致", toast())
        change.type("edit_new_again_password", "xyz789")
        change.click("tv_submit")
        // With matching entries, the server checks the old password; its refusal leaves the
        // session logged in.
        waitFor("refusal of the wrong old password") { toast() == "原密码错误" }
        assertTrue(LoginConstants.isLogin)
        change.type("edit_old_password", "abc123")
        change.click("tv_submit")
        // A successful change ends the session and reaches the host's logout callback.
        waitFor("logout after the change") { logouts.isNotEmpty() }
        assertFalse(LoginConstants.isLogin)

        // The old password is now refused with code 20002, while the new one logs in.
        passwordLogin("acc02", "abc123")
        assertEquals(listOf("defeat 20002 密码错误"), events)
        passwordLogin("acc02", "xyz789")
        assertEquals("acc02", user!!.userName)
    }

    @Test
    fun changePasswordThroughTheBoundPhoneSetsTheNewOne() {
        val centre = accountCentre("acc03", "abc123")
        centre.bindPhone("13800000003")
        // With a phone bound, the change-password entry opens phone verification rather than the
        // old-password form.
        centre.click("tv_change_password")
        val verify = started<ChangePasswordVerificationPhone>()
        verify.click("tv_send_code")
        waitFor("code") { codeSentTo("13800000003") != null }
        verify.type("et_code", codeSentTo("13800000003")!!)
        verify.click("btn_login")
        val set = started<SetNewPasswordActivity>()
        set.type("edit_new_password", "new456")
        set.type("edit_new_again_password", "new456")
        set.click("tv_submit")
        // The wait ends after exactly one modifyPassword request, with the session ended after it.
        waitFor("change") { requests("modifyPassword") == 1 && !LoginConstants.isLogin }

        passwordLogin("acc03", "new456")
        assertEquals("acc03", user!!.userName)
    }

    @Test
    fun forgotPasswordTellsAnUnknownUserElseResetsThroughTheBoundPhone() {
        val centre = accountCentre("acc04", "abc123")
        centre.bindPhone("13800000004")
        // The test logs out first so the login screen and its forgot-password link can be opened.
        SDKLoginManager.logout()
        // The server refuses an unknown account with a toast, and the screen stays open for a
        // second try.
        val find = forgotPassword("nobody01")
        waitFor("refusal") { toast() == "用户不存在" }

        find.type("edit_forget_pwd_account", "acc04")
        find.click("btn_forget_pwd_submit")
        val verify = started<VerifitionActivity>()
        // The code is requested before any phone is typed, yet it arrives for the account's bound
        // phone.
        verify.click("tv_new_phone_getcode")
        waitFor("code") { codeSentTo("13800000004") != null }
        verify.type("edit_new_phone", "13800000004")
        verify.type("edit_new_phone_code", codeSentTo("13800000004")!!)
        verify.click("btn_change_phone_submit")
        val set = started<SetNewPasswordActivity>()
        set.type("edit_new_password", "reset99")
        set.type("edit_new_again_password", "reset99")
        set.click("tv_submit")
        waitFor("reset") { requests("modifyPassword") == 1 }

        passwordLogin("acc04", "reset99")
        assertEquals("acc04", user!!.userName)
    }

    @Test
    fun forgotPasswordShowsARefusalThatCarriesNoData() {
        // This overrides the forget-password endpoint with a refusal whose data is null; the
        // screen still has to toast its message.
        server.handle("/api/user/forgetPasswordV3") { StandInServer.Reply.sdk(20050, "服务繁忙", null) }
        forgotPassword("acc09")
        waitFor("refusal") { toast() == "服务繁忙" }
    }

    @Test
    fun realNameReachesTheHostsIdentificationCallback() {
        val heard = mutableListOf<Int>()
        SDKLoginManager.setIdentificationCallback(object : IIdentificationCallback {
            override fun identificationSuccess(ageStatus: Int) { heard += ageStatus }
        })
        val centre = accountCentre("acc05")
        // The session holds age status 0 before identification, and a success writes 1 back.
        session.edit().putInt("xqhy_age_status", 0).commit()
        centre.click("tv_real_name")
        val realName = started<RealNameActivity>()
        realName.type("et_real_name", "张三")
        // An id number this short is refused, and the host callback hears nothing.
        realName.type("et_id_card", "1101011990")
        realName.click("btn_submit")
        waitFor("refusal") { toast() == "身份信息有误" }
        assertTrue(heard.isEmpty())
        // A full-length number is accepted, and the host hears status 1.
        realName.type("et_id_card", "11010119900101123X")
        realName.click("btn_submit")
        waitFor("identification") { heard.isNotEmpty() }
        assertEquals(listOf(1), heard)
        assertEquals(1, session.getInt("xqhy_age_status", 0))
    }

    @Test
    fun aNewAccountsLoginOpensTheRealNameScreenAndAMinorStaysOne() {
        val heard = mutableListOf<Int>()
        SDKLoginManager.setIdentificationCallback(object : IIdentificationCallback {
            override fun identificationSuccess(ageStatus: Int) { heard += ageStatus }
        })
        login()
        // For a new account, the registration itself opens the real-name screen, so that screen is
        // the activity awaited.
        val realName = started<RealNameActivity> {
            RegisterHelper().register(mutableMapOf("username" to "acc09", "password" to "abc123", "type" to 1))
        }
        realName.type("et_real_name", "李四")
        realName.type("et_id_card", "110101201501011234")
        realName.click("btn_submit")
        waitFor("identification") { heard.isNotEmpty() }
        // This identification reports status 2, which the following login keeps.
        assertEquals(listOf(2), heard)
        // The authentication request carried the uid of the account just registered.
        assertEquals(user!!.uid, server.received.last { it.path == "/api/user/cheackAuthentication" }.params()["uid"])

        // the server asks for a bound phone: the next login, of the identified minor, offers to bind one
        server.state["login.bindPhone"] = true
        // With login.bindPhone set in the server's state, this login's reply asks for a bound
        // phone, and the SDK shows the bind tip dialog.
        passwordLogin("acc09", "abc123")
        assertEquals(2, user!!.ageStatus)
        // The expected text is the tip string from resources, looked up by name through
        // ProxyUtils.
        assertEquals(game.getString(ProxyUtils.getString(game, "xqhy_tip_bind_phone")), dialogText("tv_tip_msg"))
    }

    private fun dialogText(id: String): String? {
        // This returns null when no dialog is showing, so a wait on it keeps polling until one is
        // shown.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return null
        return dialog.findViewById<TextView>(ProxyUtils.getControl(game, id))?.text?.toString()
    }

    @Test
    fun cancellationFromMoreEndsTheSession() {
        val centre = accountCentre("acc06")
        val logouts = mutableListOf<String>()
        SDKLoginManager.addLogoutCallback(object : ILogoutCallback {
            override fun logout() { logouts += "logout" }
        })
        // This handler sets logOffCode to 0 and isPlaying to false before calling
        // checkAccountLogOff.
        SDKLoginManager.clickAccountLogOffCallback = object : IClickAccountLogOffCallback {
            override fun clickAccountLogOff() {
                SDKLoginManager.logOffCode = 0
                SDKLoginManager.isPlaying = false
                SDKLoginManager.checkAccountLogOff()
            }
        }
        centre.click("tv_more_settings")
        val more = started<MoreActivity>()
        more.click("tv_accountLogOff")
        val logOff = started<AccountLogOffActivity>()
        logOff.type("et_real_name", "张三")
        logOff.type("et_id_card", "11010119900101123X")
        logOff.click("btn_check")
        // The log-off button becomes visible only after the identity check succeeds.
        waitFor("identity check") { logOff.view<View>("btn_log_off").visibility == View.VISIBLE }
        logOff.click("btn_log_off")
        waitFor("session end") { logouts.isNotEmpty() }
        assertFalse(LoginConstants.isLogin)
        // The stored token is removed, and exactly one userCancel request was sent.
        assertEquals("", session.getString("X-Token", ""))
        assertEquals(1, requests("userCancel"))

        // the next login asks first; confirming logs in and takes the cancellation back
        user = null
        // A login to an account under cancellation first shows a dialog, and no user is reported
        // until it is confirmed.
        passwordScreenLogin("acc06", "abc123")
        val asked = game.getString(ProxyUtils.getString(game, "str_account_logOffIng_desc"))
        waitFor("cancellation dialog") { dialogText("tv_msg") == asked }
        assertNull(user)
        ShadowDialog.getLatestDialog().findViewById<View>(ProxyUtils.getControl(game, "tv_ok")).performClick()
        waitFor("login") { user != null }
        // Confirming sends is_cancel=1, and the user returned has user_cancel 0.
        assertEquals("1", server.received.last { it.path == "/api/user/v4a/loginv2" }.params()["is_cancel"])
        assertEquals(0, user!!.user_cancel)
    }

    @Test
    fun customerServiceAndInvoiceOpenFromTheirEntries() {
        val centre = accountCentre("acc07")
        // This waits for the SDK data that gives the float ball's entries their URLs.
        waitFor("sdk data") { LoadingHelper.getInstance().giftUrl != null && HttpConstant.INVOICE_H5_URL != null }
        // onResume brings up the float ball, and its contact entry opens the customer service page
        // at a URL ending in /h5/contact.
        LoginModuleService().onResume(game)
        waitFor("float ball") { LoadingHelper.getInstance().isShowing }
        LoadingHelper.getInstance().viewHolder.contactImage!!.performClick()
        assertTrue(started<CustomerServiceActivity>().intent.getStringExtra("KEY_URL")!!.endsWith("/h5/contact"))
        LoginModuleService().onPause()

        centre.click("tv_more_settings")
        // The invoice entry sits under More settings.
        started<MoreActivity>().click("invoiceHelperTv")
        started<InvoiceHelperActivity>()
    }
}
