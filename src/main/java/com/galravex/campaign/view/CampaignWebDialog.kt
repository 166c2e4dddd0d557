/*
 * Shows a full-screen dialog that hosts a campaign web page and relays messages between the page
 * and the game. onCreate sets up the window and then calls initSetting. initSetting writes player
 * and title settings as cookies for webUrl, configures the WebView, registers an H5Callback under
 * the name WebToGameGiftMobile, and loads the page. Messages from the page are parsed as JSON and
 * dispatched by action to mClickListener, but only while the current page has the same scheme,
 * host and port as webUrl. setPropResource sends data back by running a JavaScript function in the
 * page.
 */
package com.galravex.campaign.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.galravex.campaign.CampaignConstant
import com.galravex.campaign.R
import com.galravex.campaign.callback.H5Callback
import com.galravex.campaign.databinding.DialogGameRewardsWebBinding
import com.galravex.campaign.utils.LogUtil

import org.json.JSONException
import org.json.JSONObject

/**
 * The player and game values go into the boxConfig cookie, and the three states go into
 * gameTitleConfig; isBox and the states are written as JSON numbers.
 */
internal class CampaignWebDialog(
    mContext: Context,  webUrl: String,
     userId: String,
     gameId: String,
     gameName: String,
     serverId: String,
     roleId: String,
     roleName: String,
     activeState: Int,
     myTitleState: Int,
     othersTitleState: Int,
     isBox:Int
) : Dialog(mContext,R.style.BaseDialog) {

    private val tag: String = "CampaignWebDialog"
    /**
     * Receives close, gift and title events; while it is null, every event from the page is
     * dropped by the safe calls.
     */
    var mClickListener: CampaignWebListener? = null
    var mContext = mContext
    var webUrl: String = webUrl
    var userId: String = userId
    var gameId: String = gameId
    var gameName: String = gameName
    var serverId: String = serverId
    var roleId: String = roleId
    var roleName: String = roleName
    var isBox: Int = isBox
    var activeState: Int = activeState
    var myTitleState: Int = myTitleState
    var othersTitleState: Int = othersTitleState
    /**
     * Set by onPageFinished; the delayed task below reads it to decide whether to show the loading
     * view.
     */
    private var isPageFinished: Boolean = false
    @Volatile
    private var currentPageUrl: String? = null
    var h5Callback: H5Callback? = null
    private var loadingAnimation: Animation? = null

    /**
     * Created on first use, so setContentView and every later access share the same views.
     */
    private val mBinding: DialogGameRewardsWebBinding by lazy {
        DialogGameRewardsWebBinding.inflate(LayoutInflater.from(mContext))
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun initSetting(){
        // Clears cache, history and form data so the page starts without state left by an earlier
        // load.
        mBinding.webView.clearCache(true)
        mBinding.webView.clearHistory()
        mBinding.webView.clearFormData()
        var boxConfigJson = JSONObject()
        boxConfigJson.put("userId", userId)
        boxConfigJson.put("gameId", gameId)
        boxConfigJson.put("gameName", gameName)
        boxConfigJson.put("serverId", serverId)
        boxConfigJson.put("roleId", roleId)
        boxConfigJson.put("roleName", roleName)
        boxConfigJson.put("isBox", isBox)
        boxConfigJson.put("key", CampaignConstant.ENCRYPTION_KEY)
        boxConfigJson.put("sdkAppv", "1.0.0")

        var gameTitleConfigJson = JSONObject()
        gameTitleConfigJson.put("activeState", activeState)
        gameTitleConfigJson.put("myTitleState", myTitleState)
        gameTitleConfigJson.put("othersTitleState", othersTitleState)
        var cookieManager = CookieManager.getInstance()
        // Each call sets one cookie whose value is the JSON text, e.g.
        // boxConfig={"userId":"u1",...}; flush writes them out before loadUrl below.
        cookieManager.setCookie(webUrl, "boxConfig=" + boxConfigJson)
        cookieManager.setCookie(webUrl, "gameTitleConfig=" + gameTitleConfigJson)
        cookieManager.flush()
        val settings: WebSettings = mBinding.webView.settings
        settings.javaScriptEnabled = true;
        // Nothing is served from cache, so each load fetches the page from the network.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.mediaPlaybackRequiresUserGesture = false
        settings.blockNetworkImage = false
        settings.domStorageEnabled = true
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE //不加载混合脚本
        // The bridge is created and given its listener here, then registered with the WebView
        // after the listener is set.
        h5Callback = H5Callback()
        h5Callback?.setOnClickListener(object : H5Callback.CampaignWebListener{
            override fun callback(action: String, jsonStr: String) {
                if (!isWebUrlPage(currentPageUrl)) {
                    return
                }
                // Text that is not a JSON object throws JSONException out of this callback.
                val json: JSONObject = JSONObject(jsonStr);
                LogUtil.e(
                    tag,
                    "onH5Callback:  " + "jsonStr: " + jsonStr)
                // Messages without an action key, or with an action not listed below, do nothing.
                if(json.has("action"))
                {
                    when(json.getString("action")) {
                        //显示任务
                        "showTitle" -> {
                            if(json.has("data")) {
                                // data may be a nested object or a string holding JSON; toString
                                // turns either one into text that is parsed again.
                                val dataStr = json.get("data").toString()
                                val data = JSONObject(dataStr)
                                if(data.has("myTitleState") && data.has("othersTitleState")) {
                                    // Both states reach the listener as strings whatever their
                                    // JSON type, e.g. 1 becomes "1"; nothing is sent unless both
                                    // keys exist.
                                    mClickListener?.showTitle(
                                        data.get("myTitleState").toString(),
                                        data.get("othersTitleState").toString()
                                    )
                                }
                            }
                        }
                        //关闭
                        "close" -> {
                            val cookieManager = CookieManager.getInstance()
                            // Every cookie visible for webUrl is overwritten with an empty value
                            // before dismissing, so a later load does not see the old config; the
                            // name is the text before the first =, e.g. a=1 gives a.
                            val cookieString =  cookieManager.getCookie(webUrl)
                            if (!cookieString.isNullOrEmpty()) {
                                val cookieArray = cookieString.split(";").toTypedArray()
                                for (i in cookieArray.indices) {
                                    val name = cookieArray[i].split("=").toTypedArray()[0]
                                    //创建空cookie，会替换掉已经存在的cookie
                                    val clearCookieStr = "$name="
                                    cookieManager.setCookie(webUrl,clearCookieStr)
                                }
                                cookieManager.flush()
                            }
                            // The dialog is dismissed before close is called, so the listener sees
                            // it already gone.
                            dismiss()
                            mClickListener?.close()
                        }
                        //赠礼
                        "propId" -> {
                            if(json.has("data")) {
                                val giftId: String =
                                    json.get("data").toString()
                                // The data value is passed to the listener as text, whatever its
                                // JSON type.
                                mClickListener?.getGiftResource(giftId)
                            }
                        }

                        "boxDownloadPage" -> {
                            if(json.has("data")) {
                                val dataStr = json.get("data").toString()
                                // Empty data shows a toast; any other string is parsed into a view
                                // intent without further checks.
                                if(dataStr.isNotEmpty()) {
                                    val uri = Uri.parse(dataStr)
                                    val intent = Intent(Intent.ACTION_VIEW, uri)
                                    try {
                                        // resolveActivity checks that some app can open the link;
                                        // if none can, a toast is shown, and the catch covers a
                                        // start that still fails.
                                        if(intent.resolveActivity(mContext.packageManager) != null) {
                                            mContext.startActivity(intent)
                                        } else {
                                            Toast.makeText(mContext,"未找到可用浏览器",Toast.LENGTH_SHORT).show()
                                        }
                                    } catch (exception: ActivityNotFoundException) {
                                        exception.printStackTrace()
                                    }
                                } else {
                                    Toast.makeText(mContext,"下载地址为空",Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                }
            }
        })
        settings.domStorageEnabled = true
        // Page scripts reach the bridge as window.WebToGameGiftMobile.callback(jsonStr); only
        // methods marked @JavascriptInterface are exposed.
        mBinding.webView.addJavascriptInterface(h5Callback!!,"WebToGameGiftMobile")
        mBinding.webView.webViewClient = object : WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the loading view whether or not the delayed task has already shown it.
                isPageFinished = true
                mBinding.ivLoading.clearAnimation()
                mBinding.clLoading.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Updated as each page starts, so the bridge check compares against the page now
                // loading.
                currentPageUrl = url
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView load every navigation itself instead of handing
                // it to another app.
                return false
            }
        }
        mBinding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                Log.e("onProgressChanged", newProgress.toString())
            }
        }
        mBinding.webView.loadUrl(webUrl)
        mBinding.webView.setBackgroundColor(Color.TRANSPARENT)
        mBinding.webView.background?.alpha = 0
        //延迟3秒加载加载动画
        mBinding.webView.postDelayed({
            // The spinner appears only if no page has finished within 3000 ms; onPageFinished
            // stops it and hides it again.
            if(!isPageFinished) {
                mBinding.clLoading.visibility = View.VISIBLE
                loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.xqhy_loading)
                loadingAnimation?.interpolator = LinearInterpolator()
                mBinding.ivLoading.startAnimation(loadingAnimation)
            }
        },3000)

        // The button calls close before dismiss, the reverse of the page's close action, and it
        // leaves the cookies in place.
        mBinding.btnLogout.setOnClickListener { view ->
            //退出登录
            mClickListener?.close()
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        val window = window!!
        // Fills the screen, with a 0.5 dim behind the dialog.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val wlp = window.attributes
        wlp.dimAmount = 0.5f
        window.attributes = wlp
        //隐藏虚拟按键
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Neither an outside touch nor back closes the dialog; only the page's close action or the
        // logout button does.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Runs after setContentView, so the WebView is attached before the page starts loading.
        initSetting()
    }

    /**
     * Events the page raises for the game; showTitle may throw JSONException.
     */
    interface CampaignWebListener{
        /**
         * 关闭
         */
        fun close()

        /**
         * 赠礼
         */
        fun getGiftResource(giftId: String)

        /**
         * 显示title
         */
        @Throws(JSONException::class)
        fun showTitle(myTitleStatus: String, othersTitleStatus: String)
    }

    /**
     * Replaces any earlier listener; messages that arrive before one is set are dropped.
     */
    fun setOnClickListener(listener: CampaignWebListener){
        this.mClickListener = listener
    }

    /**
     * Compares origins only: scheme and host ignore case, the port must match exactly, and path
     * and query are not checked; a null or empty url returns false.
     */
    private fun isWebUrlPage(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val page = Uri.parse(url)
        val base = Uri.parse(webUrl)
        return page.scheme.equals(base.scheme, true) &&
                page.host.equals(base.host, true) &&
                page.port == base.port
    }

    /**
     * Sends a prop to the page by calling GameGiftToWebGetPropUrl with an object built from the
     * arguments, e.g. {"url":...,"id":"7","plist":...}; it touches the WebView, so it must be
     * called on the UI thread.
     */
    @Throws(JSONException::class)
    fun setPropResource(propId:String,base64Str:String,plistStr:String) {
        LogUtil.e(tag,"base64Str:${base64Str},plistStr:${plistStr}")
        val jsonObject = JSONObject()
        jsonObject.put("url",base64Str)
        jsonObject.put("id",propId)
        jsonObject.put("plist",plistStr)
        // The JSONObject text is used as the JavaScript object literal argument.
        mBinding.webView.loadUrl("javascript:GameGiftToWebGetPropUrl($jsonObject)");
    }
}
