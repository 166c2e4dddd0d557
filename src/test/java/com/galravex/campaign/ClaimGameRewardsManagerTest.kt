package com.galravex.campaign

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.webkit.WebSettings
import android.webkit.WebView
import com.galravex.campaign.bean.CampaignWebBean
import com.galravex.campaign.callback.IClaimGameRewardsCallback
import com.galravex.campaign.network.BaseHttpRequest
import com.galravex.campaign.network.bean.ResponseBean
import com.galravex.campaign.request.CampaignWebUrlRequest
import com.galravex.campaign.view.CampaignWebDialog
import com.galravex.lib.network.common.HttpManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.CampaignEndpoints
import standin.StandInServer
import java.net.SocketException
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class ClaimGameRewardsManagerTest {

    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    /**
     * Synchronized because callbacks and the test thread may both add to it and read it.
     */
    private val heard: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val host = object : IClaimGameRewardsCallback {
        override fun showTitle(myTitleState: String, othersTitleState: String) { heard.add("showTitle:$myTitleState/$othersTitleState") }
        override fun closeDialog() { heard.add("closeDialog") }
    }

    @Before
    fun setUp() {
        server = StandInServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        ClaimGameRewardsManager.release()
        server.stop()
    }

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Idles the main looper before each check so work posted there has run, and throws after
        // 10 seconds naming what was awaited.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** init fetches the page address; the dialog then opens on it. */
    private fun openRewards(): CampaignWebDialog {
        ClaimGameRewardsManager.init(activity, CampaignEndpoints.MODULE_KEY, "g1", "u1")
        // Retrofit answers on OkHttp's threads here: wait until the answer has been handled.
        await("page address") {
            server.received.any { it.path == "/api/Gift/getH5Domain" } &&
                HttpManager.okHttpClient.dispatcher.runningCallsCount() == 0
        }
        ClaimGameRewardsManager.showClaimGameRewardsDialog(activity, "u1", "g1", "Game", "s1", "r1", "Hero", 1, 0, 0, 0, host)
        await("dialog") { ShadowDialog.getLatestDialog() is CampaignWebDialog }
        return ShadowDialog.getLatestDialog() as CampaignWebDialog
    }

    private fun webView(dialog: CampaignWebDialog): WebView = dialog.findViewById(R.id.webView)

    /** What the WebView does when a page starts loading. */
    private fun pageStarted(dialog: CampaignWebDialog, url: String) =
        shadowOf(webView(dialog)).webViewClient.onPageStarted(webView(dialog), url, null)

    @Test
    fun rewardPageActionsReachTheHostFromItsOriginOnly() {
        val dialog = openRewards()
        val page = shadowOf(webView(dialog)).lastLoadedUrl
        // The page address from getH5Domain is the server's own /campaign/page.
        assertEquals(server.baseUrl() + "/campaign/page", page)

        // From another origin, a close action is ignored: the host hears nothing and the dialog
        // stays open.
        pageStarted(dialog, "https://other.example/campaign/page")
        dialog.h5Callback!!.callback("{\"action\":\"close\"}")
        assertTrue(heard.isEmpty())
        assertTrue(dialog.isShowing)

        // Back on the page's own origin, both actions reach the host in order, and close shuts the
        // dialog.
        pageStarted(dialog, page)
        dialog.h5Callback!!.callback("{\"action\":\"showTitle\",\"data\":{\"myTitleState\":\"1\",\"othersTitleState\":\"0\"}}")
        dialog.h5Callback!!.callback("{\"action\":\"close\"}")
        assertEquals(listOf("showTitle:1/0", "closeDialog"), heard)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theRewardPageLoadsNoInsecureScripts() {
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView(openRewards()).settings.mixedContentMode)
    }

    /**
     * Records success, or defeat with the response code, in heard.
     */
    private fun webUrlRequest() = CampaignWebUrlRequest().apply {
        callback = object : BaseHttpRequest.Callback<ResponseBean<CampaignWebBean>>() {
            override fun onRequestSuccess(data: ResponseBean<CampaignWebBean>) { heard.add("success") }
            override fun onRequestDefeat(responseBean: ResponseBean<*>) { heard.add("defeat:${responseBean.code}") }
        }
    }

    @Test
    fun anAnswerThatIsNoJsonAndAResetConnectionAreReportedAsDefeats() {
        ClaimGameRewardsManager.init(activity, CampaignEndpoints.MODULE_KEY, "g1", "u1")
        // An HTML answer where JSON is expected is reported as a defeat with code -2.
        server.handle("/api/Gift/getH5Domain") { StandInServer.Reply.html("<html>maintenance</html>") }
        webUrlRequest().sendPostRequest()
        await("defeat") { heard.isNotEmpty() }
        assertEquals(listOf("defeat:-2"), heard)

        // A connection reset passed straight to onResponseDefeat is reported at once, with code
        // -1.
        webUrlRequest().onResponseDefeat(SocketException("Connection reset"))
        assertEquals(listOf("defeat:-2", "defeat:-1"), heard)
    }

    @Test
    fun propImageIsHandedToThePageUntilRelease() {
        val dialog = openRewards()
        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)
        // Handing a 2 by 2 bitmap to the open page loads a javascript: URL that calls
        // GameGiftToWebGetPropUrl with the encoded image and the id prop-1.
        ClaimGameRewardsManager.setPropResource("prop-1", bitmap, "{}")
        val js = shadowOf(webView(dialog)).lastLoadedUrl
        assertTrue(js, js.startsWith("javascript:GameGiftToWebGetPropUrl({\"url\":\"iVBOR") && js.contains("\"id\":\"prop-1\""))
        // release also closes the dialog.
        ClaimGameRewardsManager.release()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun roleAttributeReachesTheServerSignedAndAWrongSignatureIsRefused() {
        ClaimGameRewardsManager.init(activity, CampaignEndpoints.MODULE_KEY, "g1", "u1")
        // Signed with the module key, the role is stored in the server's campaign.roles list.
        ClaimGameRewardsManager.sendRoleAttribute("g1", "u1", "r1", "s1", "Hero One")
        @Suppress("UNCHECKED_CAST")
        val roles = server.state["campaign.roles"] as List<Map<String, String>>
        await("role") { roles.isNotEmpty() }
        assertEquals("Hero One", roles[0]["roleName"])

        // Re-initialising with a wrong key still gets the request to the server, making two
        // requests in all, but its signature is refused and no second role is stored.
        ClaimGameRewardsManager.init(activity, "wrong-key", "g1", "u1")
        ClaimGameRewardsManager.sendRoleAttribute("g1", "u1", "r2", "s1", "Hero Two")
        await("refusal") {
            server.received.count { it.path == "/game/gameServer/sendPropResourceToGame" } == 2 &&
                HttpManager.okHttpClient.dispatcher.runningCallsCount() == 0
        }
        assertEquals(1, roles.size)
    }
}
