/*
 * Tests SDKSecurityManager, a process-wide object, through its public calls and, by reflection,
 * its private state. Before each test a StandInServer starts with a fresh product id,
 * yiDunInitSuccess, isPureYD and the throttle time are reset, and GMSDKManager.init brings the
 * engine up. The tests cover engine init with and without held config data, the switch and a
 * missing id, role registration in HTProtect, the report and the periodic check run by reportTask,
 * and the counters that choose the kick dialog or the long period. They also cover the scene-check
 * throttle and logout. Replies arrive off the test thread, so most waits poll through until, which
 * also idles the main looper.
 */
package com.galravex.security

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.galravex.lib.GMSDKManager
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.network.SignUtils
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.GMFastClickUtil
import com.galravex.login.SDKLoginManager
import com.galravex.login.callback.ILogoutCallback
import com.galravex.statistics.StatisManager
import com.netease.htprotect.HTProtect
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.SecurityEndpoints
import standin.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SDKSecurityManagerTest {

    private lateinit var server: StandInServer
    private lateinit var activity: Activity

    @Before
    fun start() {
        server = StandInServer.start()
        // a fresh product, so the engine asks for its config data (code 400) once
        server.state[SecurityEndpoints.PRODUCT_ID] = "product-" + System.nanoTime()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the manager is a process-wide object: start each test from a clean state
        field("yiDunInitSuccess", false)
        field("isPureYD", false)
        // Zeroing the last post time keeps a scene check from an earlier test from throttling the
        // first check of this one.
        GMFastClickUtil.setLastYDPostDataTime(0)
        // the game's SDK start: the login module's init starts the security module
        GMSDKManager.init(activity)
        // Every test body starts with the engine already initialised once, which is why config
        // counts below include setUp's requests.
        until { field("yiDunInitSuccess") == true }
    }

    @After
    fun stop() {
        // This stops the report timer and clears the engine's role data, as
        // logOutStopsTheChecksAndClearsTheEngine shows, so no timer runs on into the next test.
        SDKSecurityManager.logOutForYiDun()
        server.stop()
    }

    /**
     * Unit marks a read-only call, so null can still be written. For example field("isPureYD",
     * false) sets the field and returns false. The fields are static, hence the null receiver.
     */
    private fun field(name: String, value: Any? = Unit): Any? {
        val f = SDKSecurityManager::class.java.getDeclaredField(name)
        f.isAccessible = true
        if (value != Unit) f.set(null, value)
        return f.get(null)
    }

    /**
     * Polls every 10 ms for at most 30 000 ms and idles the main looper each round so posted
     * callbacks can run.
     */
    private fun until(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!what() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The condition is checked once more, so one that turns true at the deadline still passes;
        // otherwise the test fails here.
        assertTrue(what())
    }

    /**
     * Filters every request the server has received, including those made during setUp.
     */
    private fun requests(path: String) = server.received.filter { it.path == path }

    /** One tick of the periodic check, as its timer runs it. */
    private fun tick() {
        // reportTask is private, so it is looked up with its (String, String, int) signature and
        // invoked on the object. This runs one check without waiting for the timer's period.
        val task = SDKSecurityManager::class.java.getDeclaredMethod(
            "reportTask", String::class.java, String::class.java, Int::class.javaPrimitiveType
        )
        task.isAccessible = true
        task.invoke(SDKSecurityManager, "r9", "Hero", 9)
    }

    @Test
    fun sdkInitBringsTheEngineUpWithItsConfigData() {
        // The fresh product id makes setUp's init ask for config data exactly once.
        until { requests(CONFIG_DATA).size == 1 }
        // the request arrives before its reply is handed to the engine: wait until the engine holds it
        val held = HTProtect::class.java.getDeclaredField("configProductId").apply { isAccessible = true }
        // The engine holds the data once configProductId equals this test's product id.
        until { held.get(null) == server.state[SecurityEndpoints.PRODUCT_ID] }
        assertEquals(1, requests(CONFIG).size)
        assertTrue(requests(CONFIG_DATA)[0].params()["sdkData"]!!.isNotEmpty())
        // the engine now holds the config data: a second init is ready at once (200)
        field("yiDunInitSuccess", false)
        // A second init sends config again, making two, while config data stays at one because the
        // engine already holds it.
        SecurityModuleService().securityModuleInit(activity)
        until { field("yiDunInitSuccess") == true }
        assertEquals(2, requests(CONFIG).size)
        assertEquals(1, requests(CONFIG_DATA).size)
    }

    @Test
    fun switchOffOrMissingIdsLeaveTheEngineOff() {
        // Switch value 1 must turn the engine off. The flag is first forced true so the wait can
        // see it drop to false.
        server.state[SecurityEndpoints.YIDUN_SWITCH] = 1
        field("yiDunInitSuccess", true)
        SecurityModuleService().securityModuleInit(activity)
        until { field("yiDunInitSuccess") == false }
        server.state[SecurityEndpoints.YIDUN_SWITCH] = 0
        // With the switch back on, an empty business id must also leave the engine off.
        server.state[SecurityEndpoints.BUSINESS_ID] = ""
        field("yiDunInitSuccess", true)
        SecurityModuleService().securityModuleInit(activity)
        until { field("yiDunInitSuccess") == false }
        // only the start's engine asked for config data
        assertEquals(1, requests(CONFIG_DATA).size)
    }

    @Test
    fun standaloneInitSetsTheIdsAndBringsTheEngineUp() {
        server.state[SecurityEndpoints.PRODUCT_ID] = "product-" + System.nanoTime()
        field("yiDunInitSuccess", false)
        // The final true is what the test reads back as isPureYD.
        SDKSecurityManager.initSecurity(activity, "game-2", "app-2", "key-2", "channel-2", true)
        until { field("yiDunInitSuccess") == true }
        assertEquals("game-2", HttpConstant.SDK_GAME_ID)
        assertEquals("app-2", HttpConstant.SDK_APPID)
        assertEquals("channel-2", HttpConstant.SDK_CHANNEL_ID)
        assertSame(activity, SDKContextHolder.getContext())
        assertEquals(true, field("isPureYD"))
    }

    @Test
    fun setRoleInfoRegistersTheRoleThenChecksTheScene() {
        SDKSecurityManager.setRoleInfo("r3", "Hero", "account-3", "S3", 3, "1.0.3")
        // Index 0 holds the business id from the server, 1 the role id and 5 the server id as
        // text, so the int 3 reads "3". Index 6 is a JSON extra.
        val role = HTProtect.roleInfo()
        assertEquals("standin-business", role[0])
        assertEquals("r3", role[1])
        assertEquals("3", role[5])
        val ext = JSONObject(role[6])
        assertEquals("1.0.3", ext.getString("GameVersion"))
        // deviceID is the MD5 of "0" followed by the device id.
        assertEquals(SignUtils.md5("0" + DeviceInfoConstant.getID()), ext.getString("deviceID"))
        assertEquals(listOf(100, 101), HTProtect.touchEvent().toList())
        until { requests(CHECK).any { it.params()["roleId"] == "r3" } }
        // The check sends the same roleToken that the engine's role extra holds.
        assertEquals(ext.getString("roleToken"), requests(CHECK).last().params()["roleToken"])
    }

    @Test
    fun enterGameReportsTheRoleAndStartsThePeriodicCheck() {
        SDKSecurityManager.setRoleInfo("r4", "Hero", "account-4", "S4", 4, "1.0.4")
        SDKSecurityManager.enterGameReportData("r4", "Hero", 4)
        until { requests(REPORT).size == 1 }
        val report = requests(REPORT)[0].params()
        assertEquals("r4", report["roleId"])
        assertEquals("Hero", report["roleName"])
        assertEquals("4", report["serverId"])
        assertEquals("account-4", report["uid"])
        // uid is the account given earlier to setRoleInfo, so it reads "account-4".
        assertTrue(report["mrData"]!!.isNotEmpty())
        // the scene check of setRoleInfo, then the timer's first check after 1 s
        until { requests(CHECK).size == 2 }
    }

    @Test
    fun threeFailedChecksShowTheKickDialogAndLogOut() {
        var loggedOut = false
        SDKLoginManager.addLogoutCallback(object : ILogoutCallback {
            override fun logout() { loggedOut = true }
        })
        // From here every check fails, so each run adds one to reportErrorCount.
        server.state[SecurityEndpoints.CHECK_FAILS] = true
        SDKSecurityManager.enterGameReportData("r9", "Hero", 9)
        // The timer's first check gives the first failure, and each tick adds one. The third
        // failure shows the dialog.
        until { field("reportErrorCount") == 1 }
        tick()
        until { field("reportErrorCount") == 2 }
        tick()
        // The safe calls leave a missing dialog or view as the text "null", so contains simply
        // fails instead of throwing.
        fun text(name: String) = ShadowDialog.getLatestDialog()
            ?.findViewById<TextView>(activity.resources.getIdentifier(name, "id", activity.packageName))?.text.toString()
        until { ShadowDialog.getLatestDialog()?.isShowing == true && text("tv_msg").contains("当前环境异常") }
        val dialog = ShadowDialog.getLatestDialog()
        // After 1.5 s the ok button shows a countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(text("tv_ok").contains("剩余"))
        // Five more seconds close the dialog, clear the timer and run the logout callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(dialog.isShowing)
        assertNull(field("reportTimer"))
        assertTrue(loggedOut)
        until { requests(StatisManager.EVENT_PATH).any { it.text().contains("YD_KICK_LOGOUT") } }
    }

    @Test
    fun threeSuccessesSwitchToTheLongPeriodAndAFailureBack() {
        SDKSecurityManager.enterGameReportData("r9", "Hero", 9)
        // The timer's first check is the first success, and two ticks make three, which switches
        // to the long period.
        until { field("shortReportSuccessCount") == 1 }
        tick()
        tick()
        until { field("currentReportLong") == true }
        server.state[SecurityEndpoints.CHECK_FAILS] = true
        // One failure switches back to the short period and sets the error count to 1.
        tick()
        until { field("currentReportLong") == false }
        assertEquals(1, field("reportErrorCount"))
    }

    @Test
    fun sceneCheckIsThrottled() {
        SDKSecurityManager.postSceneDataCheck("r6", "Hero", 6)
        // The first check records its post time, which makes the throttle report true.
        until { GMFastClickUtil.isYDFastPostData() }
        SDKSecurityManager.postSceneDataCheck("r6", "Hero", 6)
        // The second call is throttled. The pause gives any request it did send time to reach the
        // server before the count.
        Thread.sleep(300)
        assertEquals(1, requests(CHECK).size)
    }

    @Test
    fun logOutStopsTheChecksAndClearsTheEngine() {
        SDKSecurityManager.setRoleInfo("r7", "Hero", "account-7", "S7", 7, "1.0.7")
        SDKSecurityManager.enterGameReportData("r7", "Hero", 7)
        // Logging out right after the report starts the timer shows that logout clears it.
        SDKSecurityManager.logOutForYiDun()
        assertNull(field("reportTimer"))
        assertNull(HTProtect.roleInfo())
        assertNull(HTProtect.touchEvent())
    }

    /**
     * Request paths the tests filter on.
     */
    private companion object {
        const val CONFIG = "/api/security/config"
        const val CONFIG_DATA = "/api/security/yidunConfig"
        const val REPORT = "/api/security/yidunReport"
        const val CHECK = "/api/security/yidunCheck"
    }
}
