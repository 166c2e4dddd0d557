/*
 * Robolectric tests of TradeHubManager against a local server. showTradeDialog asks the server for
 * the trade state on another thread and reports it through isTradeEnabled. Only when trade is
 * enabled does it show a TradeHubDialog whose WebView loads the trade page. Page actions arrive as
 * JSON through the dialog's h5Callback and become ITradeHubCallback calls. Game-side calls such as
 * setRoleInfo, gameNoticeH5 and setRoleScreenshotInfo end as javascript: calls evaluated in the
 * web view. Because replies come on other threads, tests poll with await, and tearDown releases
 * the manager so the next test starts without a dialog or session.
 */
package com.galravex.deal

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.galravex.deal.callback.ITakeBackRoleCallback
import com.galravex.deal.callback.ITradeHubCallback
import com.galravex.deal.view.TradeHubDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import standin.TradeEndpoints
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class TradeHubManagerTest {

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    /**
     * Synchronized because host callbacks can run on request threads while the test thread reads
     * the list.
     */
    private val heard: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val host = object : ITradeHubCallback {
        override fun confirmSell() { heard.add("confirmSell") }
        override fun switchRole(roleId: String) { heard.add("switchRole:$roleId") }
        override fun noticeFn(noticeInfo: String) { heard.add("noticeFn:$noticeInfo") }
        override fun finishGame() { heard.add("finishGame") }
        override fun isTradeEnabled(enable: Boolean) { heard.add("enabled:$enable") }
        override fun viewRoleInfo(roleId: String) { heard.add("viewRoleInfo:$roleId") }
        override fun closeDialog() { heard.add("closeDialog") }
    }

    @Before
    fun setUp() {
        server = StandInServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        TradeHubManager.release()
        // runCatching lets teardown finish when a test has already stopped the server itself.
        runCatching { server.stop() }
    }

    /**
     * Idles the main looper, checks the condition and sleeps 20 ms, repeating for up to 10 s. On
     * timeout it fails with everything heard so far.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what; heard $heard")
    }

    /**
     * Returns null when the server reported trade disabled; otherwise waits until the latest
     * dialog is a TradeHubDialog and returns it.
     */
    private fun openTrade(gameId: String = "g1"): TradeHubDialog? {
        TradeHubManager.init(activity, TradeEndpoints.MODULE_KEY, gameId, "u1")
        TradeHubManager.showTradeDialog(activity, "u1", gameId, "Game", "s1", "Server 1", "r1", "Hero", 10, 2,
            0, 0, "[]", 1, "100", 0, "{}", host)
        await("trade state") { heard.any { it.startsWith("enabled:") } }
        // enabled:false means no dialog will follow, so waiting for one would only time out.
        if (heard.contains("enabled:false")) return null
        await("trade dialog") { ShadowDialog.getLatestDialog() is TradeHubDialog }
        return ShadowDialog.getLatestDialog() as TradeHubDialog
    }

    private fun webView(dialog: Dialog): WebView = dialog.findViewById(R.id.webView)

    /** A link the user follows in the page. */
    private fun link(url: String) = object : WebResourceRequest {
        // Made to look like a user-initiated main-frame GET, so the client treats it as a followed
        // link.
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    @Test
    fun enabledTradeOpensThePageAndItsBridgeReachesTheHost() {
        val dialog = openTrade()!!
        assertTrue(dialog.isShowing)
        assertTrue(shadowOf(webView(dialog)).lastLoadedUrl.startsWith(server.baseUrl() + "/trade/page?timestamp="))

        // Each message names an action, plus data where needed; close both calls closeDialog and
        // dismisses the dialog.
        dialog.h5Callback!!.callback("{\"action\":\"switchRole\",\"data\":\"role-2\"}")
        dialog.h5Callback!!.callback("{\"action\":\"confirmSell\"}")
        dialog.h5Callback!!.callback("{\"action\":\"close\"}")
        // The exact order shows that each action reaches the host synchronously, in the order the
        // page sent it.
        assertEquals(listOf("enabled:true", "switchRole:role-2", "confirmSell", "closeDialog"), heard)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theConfigStaysWithTheTradeHostAndOtherSitesOpenOutside() {
        val dialog = openTrade()!!
        val web = webView(dialog)
        val client = shadowOf(web).webViewClient
        // A link on the trade server's host stays in the web view (false). Another host is taken
        // over (true) and opened by an Activity intent carrying that URL.
        assertFalse(client.shouldOverrideUrlLoading(web, link(server.baseUrl() + "/trade/page?tab=sell")))
        assertTrue(client.shouldOverrideUrlLoading(web, link("https://other.example/page")))
        assertEquals("https://other.example/page", shadowOf(activity).nextStartedActivity.dataString)

        // A finished page from another site gets no script, while the finished trade page gets
        // script carrying the module key.
        client.onPageFinished(web, "https://other.example/page")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(web).lastEvaluatedJavascript)
        client.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("\"key\":\"${TradeEndpoints.MODULE_KEY}\""))
    }

    @Test
    fun aTradeStateAnswerThatIsNoJsonDisablesTrade() {
        // An HTML reply where JSON is expected makes the manager report trade disabled.
        server.handle("/sdk/charge/gameSdk/chargeState") { StandInServer.Reply.html("<html>busy</html>") }
        assertNull(openTrade())
        assertEquals(listOf("enabled:false"), heard)
    }

    @Test
    fun disabledTradeTellsTheHostAndOpensNothing() {
        @Suppress("UNCHECKED_CAST")
        (server.state["trade.closedGames"] as MutableSet<String>).add("g2")
        assertNull(openTrade("g2"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("enabled:false"), heard)
        assertFalse(ShadowDialog.getLatestDialog() is TradeHubDialog)
    }

    @Test
    fun screenshotUploadsHandTheirUrlsToThePageAndAFailureItsError() {
        val dialog = openTrade()!!
        // A three-byte file uploads successfully, and the page call then names its slot and a URL
        // under the server's CDN path.
        val shot = File.createTempFile("shot", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        TradeHubManager.setRoleScreenshotInfo("{\"bag\":[\"${shot.path}\"]}")
        await("page call") { shadowOf(webView(dialog)).lastEvaluatedJavascript?.contains("GameToWebTransaction(") == true }
        val js = shadowOf(webView(dialog)).lastEvaluatedJavascript
        assertTrue(js, js.contains("\"slot_name\":\"bag\"") && js.contains(server.baseUrl() + "/trade/cdn/"))

        // An empty file is refused by the server, retried once, then reported to the page.
        val empty = File.createTempFile("empty", ".png")
        TradeHubManager.setRoleScreenshotInfo("{\"bag\":[\"${empty.path}\"]}")
        await("error call") {
            shadowOf(webView(dialog)).lastEvaluatedJavascript == "javascript:GameToWebTransactionScreenshotError()"
        }
        // Upload requests total 1 for the good file, plus 2 for the empty one (refused, then
        // retried once). That makes 3, and minus 1 it is 2.
        assertEquals(2, server.received.count { it.path.endsWith("gameSdkUpload.php") } - 1)
    }

    @Test
    fun roleInfoAndNoticeArePassedToThePage() {
        val dialog = openTrade()!!
        TradeHubManager.setRoleInfo("{\"roleId\":\"r1\"}")
        shadowOf(Looper.getMainLooper()).idle()
        // The role JSON is passed unchanged as the argument of GameToWebTransaction.
        assertEquals("javascript:GameToWebTransaction({\"roleId\":\"r1\"})", shadowOf(webView(dialog)).lastEvaluatedJavascript)
        TradeHubManager.gameNoticeH5("{\"n\":1}")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:GameToWebTransactionViewNoticeH5({\"n\":1})", shadowOf(webView(dialog)).lastEvaluatedJavascript)
    }

    @Test
    fun takeBackRoleReportsTheServersAnswer() {
        TradeHubManager.init(activity, TradeEndpoints.MODULE_KEY, "g1", "u1")
        val results = Collections.synchronizedList(mutableListOf<String>())
        val callback = object : ITakeBackRoleCallback {
            override fun onTakeBackResult(isSuccess: Boolean, msg: String) { results.add("$isSuccess:$msg") }
        }
        // Taking back the same role twice gives true with an empty message, then false with the
        // server's reason.
        TradeHubManager.takeBakeRole("r7", "u1", "g1", callback)
        await("first answer") { results.size == 1 }
        TradeHubManager.takeBakeRole("r7", "u1", "g1", callback)
        await("second answer") { results.size == 2 }
        assertEquals(listOf("true:", "false:role already taken back"), results)

        // Signed with another key: the server refuses the signature.
        TradeHubManager.init(activity, "wrong-key", "g1", "u1")
        // After init with another key the requests carry a different signature, and the server's
        // refusal text reaches the callback.
        TradeHubManager.takeBakeRole("r8", "u1", "g1", callback)
        await("refusal") { results.size == 3 }
        assertEquals("false:bad signature", results[2])

        // No server: the transport failure is reported.
        server.stop()
        // With the server stopped the request cannot connect, and the callback gets false with the
        // fixed failure text.
        TradeHubManager.takeBakeRole("r9", "u1", "g1", callback)
        await("failure") { results.size == 4 }
        assertEquals("false:请求失败", results[3])
    }

    @Test
    fun visibilityCloseAndReleaseActOnTheOpenDialog() {
        val dialog = openTrade()!!
        // Visibility changes are posted to the main thread, so the looper must be idled before
        // checking.
        TradeHubManager.setTradeDialogVisible(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        TradeHubManager.setTradeDialogVisible(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)
        // Closing takes effect at once, with no idle needed.
        TradeHubManager.closeTradeDialog()
        assertFalse(dialog.isShowing)
        // The session is over: a late bridge action no longer reaches the host.
        dialog.h5Callback!!.callback("{\"action\":\"confirmSell\"}")
        assertEquals(listOf("enabled:true"), heard)
    }
}
