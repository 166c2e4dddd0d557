/*
 * Robolectric tests that drive SDKCustomerServiceManager's chat, game chat and message list pop
 * windows against a local StandInServer. Each test calls init with a fresh Activity and shows a
 * pop. It then finds the CustomerServiceWebView inside the PopupWindow and the bridge object
 * registered under BasePopWindow.JS_OBJECT_NAME. Tests call bridge methods directly, as page
 * script would, and idle the main looper so the work those calls post runs before the asserts. The
 * file chooser tests share chooseFile, then feed permission and activity results back through the
 * manager's static entry points.
 */
package com.galravex.customerservice

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.PopupWindow
import android.widget.TextView
import com.galravex.customerservice.callback.NewMsgCallback
import com.galravex.customerservice.view.BasePopWindow
import com.galravex.customerservice.view.CustomerServiceWebView
import com.galravex.lib.constant.SDKConstant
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import service.sdk.util.permission.PermissionRequests
import standin.ServiceEndpoints
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SDKCustomerServiceManagerTest {
    private lateinit var server: StandInServer
    private lateinit var activity: Activity
    /**
     * Holds every count passed to onNewMsg, in call order; JUnit builds a new test instance per
     * method, so each test starts with an empty list.
     */
    private val newMsgs = mutableListOf<Int>()
    private val callback = object : NewMsgCallback {
        override fun onNewMsg(msgCount: Int) {
            newMsgs.add(msgCount)
        }
    }

    @Before
    fun setUp() {
        // Each test gets a newly started server, which tearDown stops, so server state does not
        // carry from one test to the next.
        server = StandInServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // PermissionRequests.requests is a global list; clearing it keeps a request left by an
        // earlier test from affecting the isEmpty check after a grant.
        PermissionRequests.requests.clear()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun url(path: String) = server.baseUrl() + path

    /**
     * Returns the popup most recently shown anywhere in the application, so once a permission
     * explanation appears it returns that popup, not the chat pop.
     */
    private fun latestPop(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    private fun web(pop: PopupWindow, id: Int): CustomerServiceWebView = pop.contentView.findViewById(id)

    /**
     * The cast fails if the web view registered a different object under the bridge name.
     */
    private fun bridge(webView: CustomerServiceWebView) =
        shadowOf(webView).getJavascriptInterface(BasePopWindow.JS_OBJECT_NAME) as BasePopWindow.SDKCustomerServiceJSObject

    /**
     * Bridge methods show their effects only after this runs, so their work is posted to the main
     * thread rather than done inline.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Sends a full down and up pair to the pop's root view, the way a real key press arrives.
     */
    private fun pressBack(pop: PopupWindow) {
        val decor = pop.contentView.rootView
        decor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        decor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun chatPopLoadsPageAndPageMessagesReachHost() {
        SDKCustomerServiceManager.init(activity, callback)
        SDKCustomerServiceManager.showCustomerServicePop(activity, url("/service/chat"), false)

        assertTrue(SDKCustomerServiceManager.customerServicePopIsShowing())
        val webView = web(latestPop(), R.id.customerServiceWeb)
        assertEquals(url("/service/chat"), shadowOf(webView).lastLoadedUrl)
        // Acts as the page reporting two unread messages; the host callback receives 2 only after
        // the looper is idled.
        bridge(webView).onNewMsg(2)
        idle()
        assertEquals(listOf(2), newMsgs)
    }

    @Test
    fun gameChatTurnsPortraitAndStopsSessionOnlyAfterOk() {
        SDKCustomerServiceManager.init(activity, callback, true)
        SDKCustomerServiceManager.showGameCustomerServicePop(activity, url("/service/chat"))
        // Showing the game pop alone puts the Activity in sensor landscape, before the page asks
        // for anything.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        val pop = latestPop()
        val webView = web(pop, R.id.customerServiceWeb)

        // The page's portrait request changes both the Activity's orientation and the global
        // SDKConstant flag that later code reads.
        bridge(webView).setScreenOrientationPortrait()
        idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertTrue(SDKConstant.gameCustomerServiceCurrentPortrait)

        // Cancel in the confirm dialog leaves the pop open and evaluates no script in the page.
        pop.contentView.findViewById<View>(R.id.stopSessionTv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(com.galravex.security.R.id.tv_cancel).performClick()
        assertTrue(pop.isShowing)
        assertNull(shadowOf(webView).lastEvaluatedJavascript)

        pop.contentView.findViewById<View>(R.id.stopSessionTv).performClick()
        // OK runs finallySession in the page and closes the pop, and the close restores landscape
        // and clears the portrait flag.
        ShadowDialog.getLatestDialog().findViewById<View>(com.galravex.security.R.id.tv_ok).performClick()
        assertEquals("javascript:finallySession()", shadowOf(webView).lastEvaluatedJavascript)
        assertFalse(SDKCustomerServiceManager.customerServicePopIsShowing())
        // closing a portrait chat restores landscape
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertFalse(SDKConstant.gameCustomerServiceCurrentPortrait)
    }

    @Test
    fun messageListBackStepsBackOnceThenCloses() {
        SDKCustomerServiceManager.init(activity, null)
        SDKCustomerServiceManager.showMsgListPop(activity, url("/service/msgList"))
        val pop = latestPop()
        val webView = web(pop, R.id.messageListWeb)
        val title = pop.contentView.findViewById<TextView>(R.id.messageListTitle)
        // the list page loads, follows a link into a chat, and the chat reports itself
        shadowOf(webView).pushEntryToHistory(url("/service/msgList"))
        shadowOf(webView).pushEntryToHistory(url("/service/chat?from=list&session=1"))
        // With the chat entry current, the title becomes the online text and the stop-session
        // button is shown.
        bridge(webView).onHandlePageTitle()
        idle()
        assertEquals(activity.getString(R.string.xqhy_cs_online), title.text.toString())
        assertEquals(View.VISIBLE, pop.contentView.findViewById<View>(R.id.stopSessionTv).visibility)

        // The first Back press calls goBack once and restores the list title, and the pop stays
        // open.
        pressBack(pop)
        assertTrue(SDKCustomerServiceManager.messageListPopIsShowing())
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertEquals(activity.getString(R.string.xqhy_cs_msgList), title.text.toString())

        // The second Back press closes the list pop instead of stepping back further.
        pressBack(pop)
        assertFalse(SDKCustomerServiceManager.messageListPopIsShowing())
    }

    @Test
    fun stopDismissAndResetActOnTheCurrentPops() {
        // before init every call is a no-op
        SDKCustomerServiceManager.resetPopView(activity)
        SDKCustomerServiceManager.init(activity, null)
        SDKCustomerServiceManager.showCustomerServicePop(activity, url("/service/chat"))
        val webView = web(latestPop(), R.id.customerServiceWeb)

        // stopCurrentSession evaluates finallySession in the chat pop's web view.
        SDKCustomerServiceManager.stopCurrentSession()
        assertEquals("javascript:finallySession()", shadowOf(webView).lastEvaluatedJavascript)
        SDKCustomerServiceManager.dismissCustomerServicePop()
        assertFalse(SDKCustomerServiceManager.customerServicePopIsShowing())
        // the stopped session's address was forgotten: the same address loads again
        webView.loadUrl("about:blank")
        SDKCustomerServiceManager.showCustomerServicePop(activity, url("/service/chat"))
        assertEquals(url("/service/chat"), shadowOf(webView).lastLoadedUrl)

        // resetPopView leaves neither the chat pop nor the message list pop showing.
        SDKCustomerServiceManager.resetPopView(activity)
        assertFalse(SDKCustomerServiceManager.customerServicePopIsShowing())
        assertFalse(SDKCustomerServiceManager.messageListPopIsShowing())
    }

    /**
     * Opens a chat pop and calls its WebChromeClient's onShowFileChooser with image-only
     * parameters. Every value the page would receive goes into the returned list, and the web view
     * is returned with it.
     */
    private fun chooseFile(): Pair<MutableList<Array<Uri>?>, CustomerServiceWebView> {
        SDKCustomerServiceManager.init(activity, null)
        SDKCustomerServiceManager.showCustomerServicePop(activity, url("/service/chat"))
        val webView = web(latestPop(), R.id.customerServiceWeb)
        val answers = mutableListOf<Array<Uri>?>()
        // FileChooserParams is abstract, so this gives the least it needs: one file, image types,
        // no capture.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { answers.add(it) }, params)
        return answers to webView
    }

    @Test
    fun fileInputAsksPermissionThenHandsPickedFileToPage() {
        val (answers, _) = chooseFile()
        val permission = Manifest.permission.READ_MEDIA_IMAGES
        // An image-only input leads to a READ_MEDIA_IMAGES request on the Activity.
        assertEquals(permission, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // The explanation popup is shown along with the system request, which makes it the latest
        // popup.
        val explanation = latestPop()
        assertTrue(explanation.isShowing)
        assertEquals(activity.getString(R.string.xqhy_cs_permission_title),
            explanation.contentView.findViewById<TextView>(R.id.popTitleTv).text.toString())

        // A result of 0 is PackageManager.PERMISSION_GRANTED. The grant closes the explanation,
        // clears the pending request and starts a chooser for a result.
        SDKCustomerServiceManager.onRequestPermissionsResult(activity, 0, arrayOf(permission), intArrayOf(0))
        assertFalse(explanation.isShowing)
        assertTrue(PermissionRequests.requests.isEmpty())
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)

        val picked = Uri.parse("content://media/external/images/1")
        // The chooser's own request code, with RESULT_OK and a picked uri, sends the page a
        // one-element array holding that uri.
        SDKCustomerServiceManager.onHandleActivityResult(picker.requestCode, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), answers.single()!!.toList())
    }

    @Test
    fun deniedPermissionAnswersThePageWithNoFile() {
        val (answers, _) = chooseFile()
        // A result of -1 is PERMISSION_DENIED. No chooser is started, and the page still gets
        // exactly one answer, null.
        SDKCustomerServiceManager.onRequestPermissionsResult(activity, 0, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(-1))
        // generateSequence drains every recorded started Activity until none is left, so any
        // chooser among them would be found.
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .any { it.intent.action == Intent.ACTION_CHOOSER })
        assertEquals(1, answers.size)
        assertNull(answers[0])
    }

    @Test
    fun interruptedPermissionRequestAnswersThePageWithNoFile() {
        val (answers, _) = chooseFile()
        // Empty permission and result arrays, as when the request is interrupted, are handled like
        // a denial.
        SDKCustomerServiceManager.onRequestPermissionsResult(activity, 0, arrayOf(), intArrayOf())
        assertFalse(generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .any { it.intent.action == Intent.ACTION_CHOOSER })
        assertEquals(1, answers.size)
        assertNull(answers[0])
    }

    @Test
    fun standInPagesCallOnlyBridgeMethods() {
        // Collects the names of every @JavascriptInterface method on each module's bridge class.
        val methods = BasePopWindow.SDKCustomerServiceJSObject::class.java.methods
            .filter { it.isAnnotationPresent(JavascriptInterface::class.java) }.map { it.name }.toSet()
        val cloudPhone = com.galravex.cloudphone.view.BasePopWindow.SDKCloudPhoneJSObject::class.java.methods
            .filter { it.isAnnotationPresent(JavascriptInterface::class.java) }.map { it.name }.toSet()
        // Both modules register their bridge under the same name that the served pages reference.
        assertEquals(ServiceEndpoints.BRIDGE, BasePopWindow.JS_OBJECT_NAME)
        assertEquals(ServiceEndpoints.BRIDGE, com.galravex.cloudphone.view.BasePopWindow.JS_OBJECT_NAME)
        for ((path, bridgeMethods) in listOf("/service/chat?from=list" to methods, "/service/cloudphone/customer" to cloudPhone)) {
            val page = java.net.URL(url(path)).readText()
            assertTrue(page.contains("window.${ServiceEndpoints.BRIDGE}"))
            // Gathers every method the page calls on sdk. For example, "sdk.onNewMsg(" yields
            // onNewMsg. The page must call at least one, and every one must be a bridge method;
            // path plus the called set is the failure message.
            val called = Regex("sdk\\.(\\w+)\\(").findAll(page).map { it.groupValues[1] }.toSet()
            assertTrue(path + called, called.isNotEmpty() && bridgeMethods.containsAll(called))
        }
    }
}
