/*
 * Shows the SDK's customer-service and cloud-phone pop-ups over the host screen, drives them, and
 * writes what happened to the host status. Each job opens a pop-up through the SDK and picks it up
 * as Robolectric's latest PopupWindow. It then plays the page's part by calling the JavaScript
 * bridge object directly, or by pressing back, clicking views and answering dialogs. newMsgs is
 * shared by all jobs: every init registers a callback that adds to the same counter. Page URLs are
 * built from the server address held in a system property.
 */
package example

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.PopupWindow
import android.widget.TextView
import com.galravex.cloudphone.R
import com.galravex.cloudphone.bean.SDKLoginResultBean
import com.galravex.cloudphone.view.UserCustomerPop
import com.galravex.customerservice.SDKCustomerServiceManager
import com.galravex.customerservice.callback.NewMsgCallback
import com.galravex.customerservice.view.BasePopWindow
import com.galravex.customerservice.view.CustomerServiceWebView
import logging.LoginSession
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import com.galravex.customerservice.R as CS

/** The customer-service and cloud-phone jobs of the example (pop-ups over the host screen). */
object ServiceJobs {

    /**
     * The system property must be set before any job runs, or the URL starts with "null".
     */
    private fun page(path: String) = System.getProperty(StandInServer.SETTING) + path

    /**
     * Any orientation other than portrait, including unspecified, is reported as landscape.
     */
    private fun orientation(host: ExampleActivity) =
        if (host.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) "portrait" else "landscape"

    /**
     * Never reset, so it accumulates across the chat, message-list and file-upload jobs.
     */
    private var newMsgs = 0

    private fun init(host: ExampleActivity) = SDKCustomerServiceManager.init(host, object : NewMsgCallback {
        override fun onNewMsg(msgCount: Int) {
            newMsgs += msgCount
        }
    })

    /**
     * Returns the pop-up shown most recently, so it must be read right after the SDK's show call.
     */
    private fun latestPop(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    private fun web(pop: PopupWindow, id: Int): CustomerServiceWebView = pop.contentView.findViewById(id)

    /** Robolectric's WebView runs no script: calls the bridge as the stand-in page's script does. */
    private fun pageCalls(web: CustomerServiceWebView, call: (BasePopWindow.SDKCustomerServiceJSObject) -> Unit) {
        // Fetches the object the pop-up registered on the WebView under JS_OBJECT_NAME and calls
        // it as the page would.
        call(shadowOf(web).getJavascriptInterface(BasePopWindow.JS_OBJECT_NAME) as BasePopWindow.SDKCustomerServiceJSObject)
        // Runs the work the bridge call posted to the main looper, so the caller reads its effects
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun stopSession(pop: PopupWindow, ok: Boolean): Boolean {
        // Clicking stop opens a confirmation dialog, which is then read as the latest dialog.
        pop.contentView.findViewById<View>(CS.id.stopSessionTv).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        println("   dialog: " + dialog.findViewById<TextView>(com.galravex.security.R.id.tv_msg).text + " -> " + (if (ok) "OK" else "cancel"))
        dialog.findViewById<View>(if (ok) com.galravex.security.R.id.tv_ok else com.galravex.security.R.id.tv_cancel).performClick()
        // Returns whether the pop-up is still showing after the chosen answer.
        return pop.isShowing
    }

    /** The chat pop-up on the stand-in page: the page's greeting reaches NewMsgCallback; stopping asks first. */
    fun chat(host: ExampleActivity) {
        init(host)
        SDKCustomerServiceManager.showCustomerServicePop(host, page("/service/chat"))
        val pop = latestPop()
        pageCalls(web(pop, CS.id.customerServiceWeb)) { it.onNewMsg(1) }
        // String concatenation runs stopSession(false) before stopSession(true), so the cancel
        // case is tried while the pop-up is still open.
        host.status("chat showing=${pop.isShowing}, new messages=$newMsgs; stop+cancel: showing=" +
            stopSession(pop, false) + "; stop+OK: showing=" + stopSession(pop, true))
    }

    /** The message list: the page opens a chat; back steps back to the list, then closes. */
    fun messageList(host: ExampleActivity) {
        init(host)
        SDKCustomerServiceManager.showMsgListPop(host, page("/service/msgList"))
        val pop = latestPop()
        val web = web(pop, CS.id.messageListWeb)
        val title = pop.contentView.findViewById<TextView>(CS.id.messageListTitle)
        // Two history entries (the list, then a chat) give the WebView one step to go back.
        shadowOf(web).pushEntryToHistory(page("/service/msgList"))
        shadowOf(web).pushEntryToHistory(page("/service/chat?from=list&session=1"))
        pageCalls(web) { it.onHandlePageTitle() }
        val steps = StringBuilder("list showing=${pop.isShowing}, chat opened: ${title.text}")
        repeat(2) {
            // Each back press is sent as a down event followed by an up event.
            pop.contentView.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            pop.contentView.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            steps.append("; back: showing=${SDKCustomerServiceManager.messageListPopIsShowing()} ${title.text}")
        }
        host.status(steps.toString())
    }

    /** The chat page's file input: permission asked and granted, a file picked; the host forwards both results. */
    fun fileUpload(host: ExampleActivity) {
        init(host)
        SDKCustomerServiceManager.showCustomerServicePop(host, page("/service/chat"))
        val web = web(latestPop(), CS.id.customerServiceWeb)
        var files = "none"
        // Calls the file chooser hook directly. The callback records the picked URIs, or "null" if
        // it is handed none.
        shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { files = it?.joinToString().toString() }, null)
        // The chat's permission request goes through the host Activity, so that is where it is
        // granted.
        ExampleRun.grantPermissions(host)
        // The picker is started for a result only after the permission is granted, so it is read
        // after the line above.
        val picker = shadowOf(host).nextStartedActivityForResult
        println("   picker: ${picker.intent.action}")
        // The result reaches the host's onActivityResult, which forwards it to
        // SDKCustomerServiceManager.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/images/1")))
        // Dismissed before reporting, so the next job starts with no chat pop-up open.
        SDKCustomerServiceManager.dismissCustomerServicePop()
        host.status("page got: $files")
    }

    /** The cloud phone's full-screen customer-service page, closed with its back icon. */
    fun cloudPhoneCustomer(host: ExampleActivity) {
        // The login result is set before the pop-up is built and shown.
        LoginSession.loginResult = SDKLoginResultBean(page("/service/cloudphone/customer"))
        val pop = UserCustomerPop(host)
        pop.showPopWindow(host)
        // The orientation is captured before and after the back icon, to show whether closing the
        // page changes it.
        val shown = "cloud-phone page ${pop.currentShowUrl} showing=${pop.isShowing} in ${orientation(host)}"
        println("   $shown")
        pop.contentView.findViewById<View>(R.id.webBackIv).performClick()
        host.status("$shown; back icon: showing=${pop.isShowing}, ${orientation(host)}")
    }
}
