/*
 * Robolectric tests, run against a local server started before each test and stopped after it, of
 * the cloud-phone customer-service pop-up and of EncryptUtils. The first test traces one
 * show-and-close cycle: the page URL comes from LoginSession's login result, showing forces
 * portrait and sets SDKConstant's shared portrait flag, and the JavaScript bridge hides the title
 * bar. The back icon then closes the pop-up and returns the activity to sensor landscape. The
 * second test checks the RSA cipher length and the empty results on bad input.
 */
package com.galravex.cloudphone

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Looper
import android.util.Base64
import android.view.View
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.util.EncryptUtils
import com.galravex.cloudphone.view.BasePopWindow
import com.galravex.cloudphone.view.CloudPhoneWebView
import com.galravex.cloudphone.view.UserCustomerPop
import com.galravex.lib.constant.SDKConstant
import logging.LoginSession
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
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class UserCustomerPopTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer.start()
    }

    /**
     * Both values are static and shared, so they are reset here; otherwise a later test would
     * start with this test's login result or portrait flag.
     */
    @After
    fun tearDown() {
        LoginSession.loginResult = null
        SDKConstant.gameCustomerServiceCurrentPortrait = false
        server.stop()
    }

    @Test
    fun customerPageShowsFullScreenInPortraitAndBackIconClosesToLandscape() {
        val pageUrl = server.baseUrl() + "/service/cloudphone/customer"
        LoginSession.loginResult = SDKLoginResultBean(pageUrl)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pop = UserCustomerPop(activity)
        val webView = pop.contentView.findViewById<CloudPhoneWebView>(R.id.userCustomerWeb)
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)

        pop.showPopWindow(activity)
        assertTrue(pop.isShowing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertTrue(SDKConstant.gameCustomerServiceCurrentPortrait)
        val bridge = shadowOf(webView).getJavascriptInterface(BasePopWindow.JS_OBJECT_NAME) as BasePopWindow.SDKCloudPhoneJSObject
        bridge.hidePopTitle()
        // Runs the tasks queued on the main looper, so the title's visibility is only checked
        // after they have run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, pop.contentView.findViewById<View>(R.id.titleLayout).visibility)

        pop.contentView.findViewById<View>(R.id.webBackIv).performClick()
        assertFalse(pop.isShowing)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertFalse(SDKConstant.gameCustomerServiceCurrentPortrait)

        // closed from its page: the next show loads the page anew
        webView.loadUrl("about:blank")
        // The WebView was pointed at about:blank just before, so seeing pageUrl here proves that
        // showPopWindow loaded the page again itself.
        pop.showPopWindow(activity)
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun encryptSplitsIntoRsaBlocksAndBadInputGivesEmpty() {
        // 300 bytes: blocks of 117, 117 and 66 plain bytes, 128 cipher bytes each
        val cipher = EncryptUtils.encrypt("a".repeat(300))
        assertEquals(3 * 128, Base64.decode(cipher, Base64.NO_WRAP).size)
        // A null input gives an empty string rather than an exception.
        assertEquals("", EncryptUtils.encrypt(null))
        // not signed with the key's private half
        assertEquals("", EncryptUtils.decrypt(cipher))
    }
}
