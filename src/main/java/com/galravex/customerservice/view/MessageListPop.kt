/*
 * Shows a message list web page in a popup anchored to the bottom of the activity.
 * onHandlePageTitle switches the header into an online-session mode with a stop-session button and
 * records that mode in currentIsSessionPage. onHandleGoBack uses this flag to step the web view
 * back to the list instead of closing. dismiss is overridden so a back key press goes through the
 * same go-back logic, while dismissSelf closes the window outright. Each new URL clears the web
 * view history and memory cache before loading.
 */
package com.galravex.customerservice.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galravex.customerservice.R
import com.galravex.customerservice.SDKCustomerServiceManager
import com.galravex.security.view.BaseDialogHolder as CustomerServiceDialogHolder

/**
 * Description: 消息列表弹窗
 */
class MessageListPop(var mContext: Context) :
    BasePopWindow(), View.OnClickListener {

    private var currentActivity: Activity? = null
    private var currentIsSessionPage = false
    private lateinit var messageListTitle: TextView
    private lateinit var stopSessionTv: TextView
    private lateinit var backIcon: ImageView
    private lateinit var mWebView: CustomerServiceWebView

    init {
        initView()
    }

    private fun initView() {
        val inflate =
            LayoutInflater.from(mContext).inflate(R.layout.sdk_pop_message_list, null)
        setContentView(inflate)

        backIcon = getContentView().findViewById(R.id.backIcon)
        backIcon.setOnClickListener(this)

        messageListTitle = getContentView().findViewById(R.id.messageListTitle)

        stopSessionTv = getContentView().findViewById(R.id.stopSessionTv)
        stopSessionTv.setOnClickListener(this)

        mWebView = getContentView().findViewById(R.id.messageListWeb)
        mWebView.addJavascriptInterface(SDKCustomerServiceJSObject(), jsObjectName)
    }

    internal fun onHandleGoBack() {
        // Goes back only in session mode when the web view has history: the page steps back, the
        // header returns to the list title and the stop button is hidden. In every other case,
        // such as on the list page itself, the popup closes.
        if (currentIsSessionPage && mWebView.canGoBack()) {
            mWebView.goBack()

            messageListTitle.text = currentActivity?.getString(R.string.xqhy_cs_msgList)
            stopSessionTv.visibility = View.GONE
            currentIsSessionPage = false
            return
        }
        dismissSelf()
    }

    // 返回键触发的关闭先尝试回退网页
    override fun dismiss() {
        // Frame 0 of the new stack trace is this method and frame 1 is its caller. A caller whose
        // name ends in dispatchKeyEvent means key handling asked the popup to close, so the
        // request becomes a go-back step. All other callers close the popup.
        val stackTrace = Exception().stackTrace
        if (stackTrace.size >= 2 && stackTrace[1].methodName.endsWith("dispatchKeyEvent")) {
            onHandleGoBack()
        } else
            dismissSelf()
    }

    fun dismissSelf() {
        // Calls the base dismiss directly, so the caller check in the override is skipped.
        super.dismiss()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backIcon -> {
                onHandleGoBack()
            }
            R.id.stopSessionTv -> {
                onHandleStopSession(currentActivity, mWebView)
            }
            else -> {
            }
        }
    }

    fun onHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mWebView.onHandleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Confirming ends the session in the page and clears the manager's cached URL. It then returns
     * to the list through onHandleGoBack, which closes the popup if there is no history to step
     * back into. Cancel does nothing, and a null activity skips the dialog.
     */
    fun onHandleStopSession(currentActivity: Activity?, mWebView: CustomerServiceWebView) {
        if (currentActivity == null) return

        val mDialogHolder = CustomerServiceDialogHolder(currentActivity)
        mDialogHolder.setDialogHolderCallback(object : CustomerServiceDialogHolder.DialogHolderCallback {
            override fun onHandleCallback(isOkBtn: Boolean) {
                if (isOkBtn) {
                    mWebView.evaluateJavascript("javascript:finallySession()", null)
                    SDKCustomerServiceManager.clearLoadCacheUrl()
                    onHandleGoBack()
                }
            }

        })
        mDialogHolder.show(currentActivity.getString(R.string.xqhy_cs_stopSessionDesc))
    }

    fun showPopWindow(activity: Activity, messageListUrl: String) {
        if (isShowing)
            return

        mWebView.mContext = activity
        if (currentShowUrl != messageListUrl) {
            // Dropping the history keeps onHandleGoBack from stepping back into pages of the
            // previous URL. clearCache(false) clears only the in-memory cache and keeps disk
            // files.
            mWebView.clearHistory()
            mWebView.clearCache(false)

            mWebView.loadUrl(messageListUrl)
            Log.d("SDKConfigure", "showMsgListPop loadUrl:${messageListUrl}")
        }
        showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        // The activity is stored only after showing, so until the first call both
        // onHandlePageTitle and stop-session do nothing.
        currentActivity = activity
        currentShowUrl = messageListUrl
    }

    override fun onHandlePageTitle() {
        // Ignored before any activity is stored, since the title string is read from that
        // activity.
        if (currentActivity != null) {
            currentIsSessionPage = true
            messageListTitle.text = currentActivity!!.getString(R.string.xqhy_cs_online)
            stopSessionTv.visibility = View.VISIBLE
        }
    }
}
