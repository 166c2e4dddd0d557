/*
 * Robolectric tests of GMSDKManager start-up and its two first-run screens. Each test inits the
 * manager on a fresh Activity. initPrivacy and requestSDKPermission either start
 * PrivacyDialogActivity or PermissionDialogActivity, or, when an earlier answer counts, call the
 * callback at once without a screen. Robolectric only records started intents, so startedScreen
 * builds the Activity from the recorded intent for the test to click in. The events list shows the
 * order in which callbacks fired.
 */
package com.galravex.lib

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.widget.TextView
import com.galravex.gamesdk.R
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.privacy.view.PermissionDialogActivity
import com.galravex.lib.privacy.view.PrivacyDialogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GMSDKManagerTest {

    private lateinit var game: Activity
    private val events = mutableListOf<String>()

    private val privacy = object : GMSDKManager.PrivacyCallback {
        override fun agreePrivacy() { events += "agree" }
        override fun refusePrivacy() { events += "refuse" }
    }
    private val permission = object : GMSDKManager.PermissionCallback {
        override fun afterRequestPermission() { events += "permission" }
    }

    @Before
    fun start() {
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        GMSDKManager.init(game)
    }

    /** Builds the Activity the SDK started last (Robolectric only records the intent). */
    private inline fun <reified T : Activity> startedScreen(): T {
        val intent = shadowOf(game).nextStartedActivity
        assertNotNull("no screen started", intent)
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun startSkipsAbsentModulesAndSetsIdsAndHeaders() {
        // a module that is not built in is skipped (none is, in core's own build)
        assertEquals("10086", SDKConstant.MAIN_APP_ID)
        assertEquals("1", HttpConstant.SDK_CHANNEL_ID)
        // The init parameters looked up by the main app id carry the configured app key.
        assertEquals("example-app-key", GMSDKUtil.getInitParameter("10086")!!.appKey)
        // The User-Agent carries the SDK version URL-encoded, with the slash written as %2F.
        assertTrue(HttpRequestHelper.getHeaders()["User-Agent"]!!.contains("sdk%2F1.4.3.1"))
        // USE_SECURITY_MODULE must match whether a security service can be found.
        assertEquals(SDKServiceUtil.getSecurityService() != null, GMSDKUtil.USE_SECURITY_MODULE)
        // These lifecycle calls are only required not to throw.
        GMSDKManager.onResume(game)
        GMSDKManager.onPause()
    }

    @Test
    fun privacyAgreeThenSecondStartAgreesAtOnce() {
        GMSDKManager.initPrivacy(game, privacy)
        val dialog = startedScreen<PrivacyDialogActivity>()
        val text = dialog.findViewById<TextView>(R.id.gm_privacy_text).text.toString()
        assertTrue(text, text.contains("《用户协议与隐私政策》"))
        assertTrue(events.isEmpty())
        dialog.findViewById<TextView>(R.id.gm_privacy_agree).performClick()
        assertEquals(listOf("agree"), events)
        assertTrue(dialog.isFinishing)

        // Agreement is remembered, so the second call agrees at once and starts no screen.
        GMSDKManager.initPrivacy(game, privacy)
        assertEquals(listOf("agree", "agree"), events)
        assertNull(shadowOf(game).nextStartedActivity)
    }

    @Test
    fun privacyRefuseAsksAgainNextTime() {
        GMSDKManager.initPrivacy(game, privacy)
        val dialog = startedScreen<PrivacyDialogActivity>()
        dialog.findViewById<TextView>(R.id.gm_privacy_refuse).performClick()
        assertEquals(listOf("refuse"), events)
        assertTrue(dialog.isFinishing)

        // Refusal is not remembered, so the next call starts the privacy screen again.
        GMSDKManager.initPrivacy(game, privacy)
        startedScreen<PrivacyDialogActivity>()
    }

    @Test
    fun permissionScreenOnlyTheFirstTime() {
        GMSDKManager.requestSDKPermission(game, permission)
        val screen = startedScreen<PermissionDialogActivity>()
        val asked = shadowOf(screen).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
        assertTrue(events.isEmpty())
        // Denying every permission still calls the callback once and finishes the screen.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(listOf("permission"), events)
        assertTrue(screen.isFinishing)

        // The screen appears only once: even after a denial, the second call goes straight to the
        // callback.
        GMSDKManager.requestSDKPermission(game, permission)
        assertEquals(listOf("permission", "permission"), events)
        val started = generateSequence { shadowOf(game).nextStartedActivity }.map { it.component?.className }
        assertFalse(started.contains(PermissionDialogActivity::class.java.name))
    }
}
