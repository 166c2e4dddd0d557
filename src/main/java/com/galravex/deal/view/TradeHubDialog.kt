/*
 * Shows a full-screen, non-cancelable dialog that hosts a WebView trade page and passes data both
 * ways between that page and the game. onCreate configures the window and then calls initSetting,
 * which prepares the WebView, exposes an H5Callback object to page scripts and loads webUrl. Each
 * page start writes the role configuration as cookies for webUrl, and each page finish on the same
 * host pushes that configuration to page functions. Messages from the page go through sendData to
 * a TradeWebListener, while game-side calls post JavaScript calls onto the WebView. The
 * pageFinished flag decides whether the delayed loading spinner ever appears.
 */
package com.galravex.deal.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.galravex.deal.R
import com.galravex.deal.TradeHubConstant
import com.galravex.deal.callback.H5Callback
import com.galravex.deal.databinding.DialogGameTradeHubBinding
import com.galravex.deal.utils.LogUtil

import org.json.JSONObject

/**
 * 描述 游戏对话框
 */
class TradeHubDialog(
    var mContext: Context,
    var webUrl: String,
    var userId: String,
    var gameId: String,
    var gameName: String,
    var serverId: String,
    var serverName: String,
    var roleId: String,
    var roleName: String,
    var roleLevel: Int,
    var vipLevel: Int,
    var isBox: Int,
    var isSafe: Int,
    var coinList: String,
    var sex: Int,
    var ability: String,
    var roleType: Int,
    var backupData: String,
) :
    Dialog(mContext, R.style.BaseDialog) {
    //加载动画
    private var loadingAnimation: Animation? = null
    /**
     * Created in initSetting and registered with the WebView as the page's bridge object; its
     * listener forwards every page message to sendData.
     */
    var h5Callback: H5Callback? = null
    /**
     * Set to true in onPageFinished and not reset in this class, so once any page finishes,
     * startLoading shows nothing.
     */
    private var pageFinished = false //页面是否加载完成

    /**
     * Inflated on first access with the dialog's own inflater; onCreate installs its root as the
     * content view, and every other method reaches the views through this same instance.
     */
    private val binding by lazy { DialogGameTradeHubBinding.inflate(layoutInflater) }
    private val tag = TradeHubDialog::class.java.simpleName


    /**
     * h5返回调用客户端
     */
    private fun sendData(action: String, jsonStr: String) {
        // The JSONObject constructor throws JSONException on malformed text, and nothing here
        // catches it. Dispatch depends only on the "action" key inside the JSON, so text without
        // that key, or with an action not listed below, does nothing.
        val jsonObj = JSONObject(jsonStr)
        LogUtil.e(tag, "onH5Callback:  jsonStr: $jsonStr")
        if(jsonObj.has("action")) {
            when (jsonObj.getString("action")) {
                "switchRole" -> {
                    // Unlike the other actions, a missing "data" still calls switchRole, with an
                    // empty string. An object value is passed as its JSON text, so
                    // {"action":"switchRole","data":{"id":5}} yields "{\"id\":5}".
                    val data = if(jsonObj.has("data")){jsonObj.get("data").toString()}else{""}
                    mClickListener?.switchRole(data)
                }

                "viewRoleInfo" -> {
                    // Only calls the listener when "data" exists and its text form is not empty.
                    if(jsonObj.has("data")){
                        val data = jsonObj.get("data").toString()
                        if(data.isNotEmpty()){
                            mClickListener?.viewRoleInfo(data)
                        }
                    }
                }

                "backBox" -> {
                    // The page's "backBox" action is reported to the game as finishGame.
                    mClickListener?.finishGame()
                }

                "close" -> {
                    // Dismisses first and then notifies, which is the reverse of the close button
                    // in onCloseClick.
                    dismiss()
                    mClickListener?.close()
                }

                "confirmSell" -> {
                    mClickListener?.confirmSell()
                }

                "noticeFn" -> {
                    if(jsonObj.has("data")){
                        val data = jsonObj.get("data").toString()
                        if(data.isNotEmpty()){
                            mClickListener?.noticeFn(data)
                        }
                    }
                }

                "payPage" -> {
                    if(jsonObj.has("data")){
                        val url = jsonObj.get("data").toString()
                        if(url.isNotEmpty()){
                            val uri = Uri.parse(if(url.startsWith("http://") || url.startsWith("https://")) url else"https://$url" )
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            try {
                                // A null resolveActivity means no app can open the link, and the
                                // user sees a toast. The catch covers a start that still fails
                                // with ActivityNotFoundException.
                                if(intent.resolveActivity(mContext.packageManager)!=null ){
                                    mContext.startActivity(intent)
                                } else {
                                    Toast.makeText(mContext,"未找到可用浏览器",Toast.LENGTH_SHORT).show()
                                }
                            }catch (e:ActivityNotFoundException ){
                                e.printStackTrace()
                            }
                        }
                    }
                }

                "boxDownloadPage" -> {
                    if(jsonObj.has("data")){
                        val url = jsonObj.get("data").toString()
                        if(url.isNotEmpty()){
                            // Same normalization and browser launch as the payPage branch, driven
                            // by the "boxDownloadPage" action.
                            val uri = Uri.parse(if(url.startsWith("http://") || url.startsWith("https://")) url else"https://$url" )
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            try {
                                if(intent.resolveActivity(mContext.packageManager)!=null ){
                                    mContext.startActivity(intent)
                                } else {
                                    Toast.makeText(mContext,"未找到可用浏览器",Toast.LENGTH_SHORT).show()
                                }
                            }catch (e:ActivityNotFoundException ){
                                e.printStackTrace()
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * 客户端返回H5
     */
    fun gameToWebTransactionScreenshotError() {
        LogUtil.e(tag, "GameToWebTransactionScreenshotError")
        val webView = binding.webView
        // Posting queues the script call on the WebView's thread, so the game can call this from
        // another thread.
        webView?.post {
            //当出现错误时,通知h5
            sendScreenshotError(webView)
        }
    }




    /**
     * 用户提交订单是游戏返回接口 GameToWebTransaction
     *
     * id、游戏ID、游戏名称、游戏区服ID、游戏区服名称、游戏角色ID、游戏角色名称、游戏角色等级、vip等级
     */
    fun setRoleInfo(jsonStr: String) {
        LogUtil.e(tag, "roleInfoJson:$jsonStr")
        val webView = binding.webView
        // roleInfoJson is inserted into the script unquoted, so it must be valid JavaScript such
        // as object literal text; a bare word would be read as an identifier.
        webView?.post {
            sendRoleInfo(webView, jsonStr)
        }
    }

    /**
     * Each method is reached from one page action in sendData: close from "close" (and from the
     * close button), confirmSell from "confirmSell", switchRole from "switchRole", viewRoleInfo
     * from "viewRoleInfo", noticeFn from "noticeFn" and finishGame from "backBox".
     */
    open interface TradeWebListener {
        /**
         * 关闭页面
         */
        fun close()


        /**
         * 确认出售并完成当前交易
         */
        fun confirmSell()

        /**
         * 游戏切换角色
         */
        fun switchRole(roleId: String)

        /**
         * 需要查看角色信息
         */
        fun viewRoleInfo(roleId: String)

        /**
         * h5需要验证二次密码
         */
        fun noticeFn(json: String)

        /**
         * h5返还后需要切换到login
         */
        fun finishGame()

    }

    /**
     * Stays null until setOnClickListener is called; every call through it is a safe call, so page
     * actions that arrive earlier are dropped without error.
     */
    var mClickListener: TradeWebListener? = null


    fun gameToWebTransactionViewNoticeH5(json: String) {
        LogUtil.e(tag, "GameToWebTransactionViewNoticeH5:$json")
        val webView = binding.webView
        // As in setRoleInfo, json is pasted into the script unquoted and has to be a valid
        // JavaScript expression.
        webView?.post {
            //通知h5
            sendNoticeH5(webView, json)
        }
    }

    /**
     * 设置监听
     */
    fun setOnClickListener(listener: TradeWebListener) {
        this.mClickListener = listener
    }


    /**
     * These helpers take the dialog or WebView as a parameter and, as members of the class, can
     * still read its private binding, pageFinished and loadingAnimation.
     */
    companion object {
        private fun onCloseClick(tradeHubDialog: TradeHubDialog, view: View) {
            tradeHubDialog.mClickListener?.close()
            tradeHubDialog.dismiss()
        }

        private fun onGameToWebResult(result: String) {
            // 处理JS脚本执行结果
        }
        private fun onGameToWebSetLocalResult(result: String) {
            // 处理JS脚本执行结果
        }


        /**
         * JSONObject's string form is JSON, which the page reads as an object literal. GameToWeb
         * and then GameToWebSetLocal are queued with the same object.
         */
        private fun sendConfigToWeb(tradeHubDialog: TradeHubDialog, newJSONObject: JSONObject) {
            //游戏配置通知h5
            tradeHubDialog.binding.webView?.evaluateJavascript("javascript:GameToWeb($newJSONObject)") { result ->
                // 处理JS脚本执行结果
                onGameToWebResult(result)
            }
            tradeHubDialog.binding.webView?.evaluateJavascript("javascript:GameToWebSetLocal($newJSONObject)") { result ->
                onGameToWebSetLocalResult(result)
                // 处理JS脚本执行结果
            }
        }

        private fun onNoticeResult(result: String) {
        }

        private fun sendNoticeH5(webView: WebView, json: String) {
            webView.evaluateJavascript("javascript:GameToWebTransactionViewNoticeH5($json)") { result ->
                // 处理JS脚本执行结果
                onNoticeResult(result)
            }
        }

        private fun sendScreenshotError(webView: WebView) {
            webView.evaluateJavascript("javascript:GameToWebTransactionScreenshotError()") { result ->
                // 处理JS脚本执行结果
                onScreenshotErrorResult(result)
            }
        }

        private fun onScreenshotErrorResult(result: String) {
        }

        private fun onRoleInfoResult(result: String) {
        }

        private fun sendRoleInfo(webView: WebView, roleInfoJson: String) {
            // The evaluateJavascript result, the value of the page's GameToWebTransaction call,
            // arrives asynchronously in onRoleInfoResult.
            webView.evaluateJavascript("javascript:GameToWebTransaction($roleInfoJson)") { result ->
                // 处理JS脚本执行结果
                onRoleInfoResult(result)
            }
        }


        /**
         * Runs three seconds after loadUrl. If the page finished in time nothing happens;
         * otherwise it shows the overlay and starts the rotation, which onPageFinished later stops
         * and hides.
         */
        private fun startLoading(tradeHubDialog: TradeHubDialog) {
            if(!tradeHubDialog.pageFinished){
                tradeHubDialog.binding.clLoading?.visibility = View.VISIBLE
                //初始化旋转动画
                tradeHubDialog.loadingAnimation = AnimationUtils.loadAnimation(
                    tradeHubDialog.context,
                    R.anim.xqhy_loading
                )
                // A linear interpolator gives the spinner a constant rotation speed instead of
                // speeding up and slowing down.
                tradeHubDialog.loadingAnimation?.interpolator = LinearInterpolator()
                //开始旋转
                tradeHubDialog.binding.ivLoading?.startAnimation(tradeHubDialog.loadingAnimation)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the content before changing the window, so the layout created by the lazy binding
        // fills the full-size window.
        setContentView(binding.root)
        val dialogWindow: Window = window!!
        // 设置宽高
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val lp = dialogWindow.attributes
        lp.dimAmount = 0.5f // 背景透明度
        dialogWindow.attributes = lp
        // Sticky immersive mode hides the status and navigation bars; a swipe brings them back
        // only briefly.
        val flags =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        dialogWindow.decorView.systemUiVisibility = flags // 隐藏状态栏和导航栏，沉浸式全屏
        // With both outside touch and Back disabled, the dialog closes only through the page's
        // "close" action or btnLogout.
        setCanceledOnTouchOutside(false) // 点击空白处禁止关闭
        setCancelable(false) // 切换dialog时,按返回键无效
        initSetting()
    }

    override fun onStop() {
        super.onStop()
        // 关闭后对话框不再显示,释放WebView
        binding.webView?.destroy()
    }

    /**
     * 初始化webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initSetting() {
        // Clears cache, history and form data before the first load, so each opening starts
        // without page state left from a previous one.
        binding.webView?.clearCache(true)
        binding.webView?.clearHistory()
        binding.webView?.clearFormData()
        val webSettings = binding.webView!!.settings
        webSettings.javaScriptEnabled = true // 启用js
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE  // 不缓存
        webSettings.mediaPlaybackRequiresUserGesture = false//自动播放JS
        webSettings.blockNetworkImage = false//显示网络图片
        webSettings.domStorageEnabled = true // 开启 DOM 存储功能
        // Compatibility mode lets an https page load passive mixed content such as images, but not
        // scripts, over http.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE //允许加载图片等被动混合内容,不加载混合脚本
        h5Callback = H5Callback()
        //h5调用客户端的回调
        h5Callback?.setOnClickListener(object : H5Callback.TradeWebListener {
            override fun callback(action: String, jsonString: String) {
                sendData(action,jsonString )
            }
        })
        webSettings.domStorageEnabled = true
        // Registered before loadUrl below, so the page sees the "WebToGameTransactionMobile"
        // object from its first load.
        binding.webView?.addJavascriptInterface(h5Callback!!, "WebToGameTransactionMobile")
        binding.webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // The same field set is built again in onPageStarted, and both must stay in step
                // because the page receives it once as cookies and once through GameToWeb.
                val newJSONObject = JSONObject().apply {
                    put("userId", userId)
                    put("gameId", gameId)
                    put("gameName", gameName)
                    put("serverId", serverId)
                    put("serverName", serverName)
                    put("roleId", roleId)
                    put("roleName", roleName)
                    put("roleLevel", roleLevel)
                    put("vip", vipLevel)
                    put("key", TradeHubConstant.ENCRYPTION_KEY)
                    put("sdkAppv", "1.0.0")
                    put("isBox", isBox)
                    put("isSafe", isSafe)
                    put("sex", sex)
                    put("ablity", ability)
                    put("roleType", roleType)
                }

                // Resulting shape is
                // {"boxConfig":{...},"balance":coinList,"backupData":backupData}. balance and
                // backupData are put as strings, so JSON text in coinList reaches the page as a
                // string and is not parsed into an object.
                val rootJson = JSONObject()
                rootJson.put("boxConfig", newJSONObject)
                rootJson.put("balance", coinList)
                rootJson.put("backupData", backupData)
                // 配置(含key)只发给交易页面自己的域名
                if (Uri.parse(url ?: "").host == Uri.parse(webUrl).host) {
                    // Posting delays the script calls until this callback has returned.
                    binding.webView?.post {
                        sendConfigToWeb(this@TradeHubDialog, rootJson)
                    }
                }
                // 结束旋转
                binding.ivLoading?.clearAnimation()
                binding.clLoading?.visibility = View.GONE
                // Prevents the delayed startLoading from showing the spinner once a page has
                // finished.
                pageFinished = true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val newJSONObject = JSONObject().apply {
                    put("userId", userId)
                    put("gameId", gameId)
                    put("gameName", gameName)
                    put("serverId", serverId)
                    put("serverName", serverName)
                    put("roleId", roleId)
                    put("roleName", roleName)
                    put("roleLevel", roleLevel)
                    put("vip", vipLevel)
                    put("key", TradeHubConstant.ENCRYPTION_KEY)
                    put("sdkAppv", "1.0.0")
                    put("isBox", isBox)
                    put("isSafe", isSafe)
                    put("sex", sex)
                    put("ablity", ability)
                    put("roleType", roleType)
                }
                val cookieManager = CookieManager.getInstance()
                // The cookies are set for webUrl, not for the url that is starting, and the values
                // are raw JSON text without encoding. flush writes them to storage before the page
                // reads them.
                cookieManager.setCookie(webUrl, "boxConfig=$newJSONObject")
                cookieManager.setCookie(webUrl, "balance=$coinList")
                cookieManager.setCookie(webUrl, "backupData=$backupData")
                cookieManager.flush() // 确保立即同步到磁盘
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?,
            ) {
                // Every certificate error cancels the load; there is no way to proceed past it.
                handler?.cancel() // 证书错误时停止加载
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest?,
            ): Boolean {
                // 其他域名的链接用浏览器打开,不在带桥接的本页面中加载
                if (request == null || !request.isForMainFrame || request.url.host == Uri.parse(webUrl).host) {
                    return false
                }
                try {
                    mContext.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }
        }
        binding.webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {

            }
        }
        // Loading starts before the transparent background and the spinner timer are set up, and
        // the timer counts from this point.
        binding.webView?.loadUrl(webUrl)
        binding.webView?.setBackgroundColor(0)
        binding.webView?.background?.alpha = 0
        //设置不显示滚动条
        binding.webView?.isVerticalScrollBarEnabled = false
        binding.webView?.isHorizontalScrollBarEnabled = false

        // A page that finishes within 3000 ms, for example at 1200 ms, sets pageFinished first, so
        // the spinner never shows.
        binding.webView?.postDelayed({startLoading(this)},3000)
        // Notifies the listener's close before dismissing the dialog.
        binding.btnLogout?.setOnClickListener { onCloseClick(this, it) }
    }


}
