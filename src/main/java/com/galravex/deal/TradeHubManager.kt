/*
 * Runs an in-game trade web dialog for the game. init stores the credentials and prefetches the
 * page address. showTradeDialog asks the server whether trading is enabled, fetches the address
 * again if it is missing, and shows the dialog on the main thread, passing page events to the
 * game's callback. Async results are checked against tradeDialogSessionId, which each
 * showTradeDialog replaces and close, failure or release sets to zero, so late responses are
 * dropped. Screenshot uploads have their own activeSessionId and the cancelUpload/isUploading
 * flags, and upload one file at a time. Call init before showTradeDialog, and showTradeDialog
 * before setRoleScreenshotInfo, because the upload needs the cached role id.
 */
package com.galravex.deal

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.galravex.deal.bean.TradeScreenshotBean
import com.galravex.deal.bean.TradeStateBean
import com.galravex.deal.bean.TradeWebBean
import com.galravex.deal.callback.ITakeBackRoleCallback
import com.galravex.deal.callback.ITradeHubCallback
import com.galravex.deal.network.BaseHttpRequest
import com.galravex.deal.network.HttpManager
import com.galravex.deal.network.bean.ResponseBean
import com.galravex.deal.request.TradeScreenshotRequest
import com.galravex.deal.request.TradeStateRequest
import com.galravex.deal.request.TradeTakeBackRoleRequest
import com.galravex.deal.request.TradeWebUrlRequest
import com.galravex.deal.utils.LogUtil
import com.galravex.deal.utils.StringUtils
import com.galravex.deal.view.TradeHubDialog

import java.io.File
import java.lang.ref.WeakReference

/**
 * A process-wide singleton, so every caller shares one dialog, one callback and one upload state.
 */
object TradeHubManager {
    private const val TAG = "TradeHubManager"
    /**
     * Set only after init gets three non-empty arguments; showTradeDialog refuses to run until
     * then.
     */
    private var isInit = false

    /**
     * True while an upload chain is running; setRoleScreenshotInfo reads it to decide whether to
     * request a cancel.
     */
    @Volatile
    private var isUploading = false

    /**
     * Checked by uploadImages before each step; showTradeDialog, closeTradeDialog, release and
     * postDefeat set it so the next step stops.
     */
    @Volatile
    private var cancelUpload = false

    /** 游戏回调 */
    private var mTradeCallback: ITradeHubCallback? = null
    /**
     * Held weakly, so once nothing else keeps the dialog alive get() returns null and every later
     * dialog call does nothing.
     */
    private var tradeDialog: WeakReference<TradeHubDialog>? = null
    /** 会话隔离：确保异步回调时 Activity/Callback 未变化 */
    @Volatile
    private var tradeDialogSessionId: Long = 0
    /**
     * Upload session id, set to the current millis by setRoleScreenshotInfo; a chain or response
     * carrying any other id stops without touching the flags.
     */
    @JvmField
    @Volatile
    var activeSessionId: Long = 0
    
    /** 主线程 Handler */
    private val mainHandler = Handler(Looper.getMainLooper())
    /** 交易页面地址，由 getTradeWebUrl 请求获取 */
    private var mWebUrl: String = ""
    /** 缓存的角色ID，用于图片上传接口 */
    private var tradeRoleId: String = ""
    /**
     * One shared Gson instance, created on first use when the collected URLs are serialized.
     */
    private val gson by lazy { Gson() }

    /** 请求交易页面地址，isOpenDialog 为 true 时随后显示对话框 */
    private fun getTradeWebUrl(
        context: Context,
        isOpenDialog: Boolean,
        userId: String = "",
        gameId: String = "",
        gameName: String = "",
        serverId: String = "",
        serverName: String = "",
        roleId: String = "",
        roleName: String = "",
        roleLevel: Int = 0,
        vipLevel: Int = 0,
        isBox: Int = 0,
        isSafe: Int = 0,
        coinListStr: String = "",
        sex: Int = 0,
        ability: String = "",
        roleType: Int = 0,
        backupData: String = "",
        sessionId: Long = 0
    ) {
        // Called with isOpenDialog false from init, which only stores the address, and with true
        // from toShowDialog, which then opens the dialog.
        TradeWebUrlRequest().apply {
            callback = object : BaseHttpRequest.Callback<ResponseBean<TradeWebBean>>() {
                override fun onRequestSuccess(data: ResponseBean<TradeWebBean>) {
                    // If the response has no data, mWebUrl keeps its old value and no dialog is
                    // shown.
                    data.data?.let { item ->
                        mWebUrl = item.domain ?: ""
                        if (isOpenDialog) {
                            mainHandler.post {
                                if (sessionId != 0L) {
                                    if (!isSessionActive(sessionId)) return@post
                                    // The context is no longer a live Activity, so the session is
                                    // ended; later responses then fail isSessionActive.
                                    if (!isContextValidForDialog(context)) {
                                        mTradeCallback = null
                                        tradeDialogSessionId = 0
                                        return@post
                                    }
                                }
                                showDialog(
                                    context, userId, gameId, gameName, serverId, serverName,
                                    roleId, roleName, roleLevel, vipLevel, isBox, isSafe,
                                    coinListStr, sex, ability, roleType, backupData
                                )
                            }
                        }
                    }
                }

                // Clearing the address makes the next toShowDialog fetch it again instead of using
                // a stale one.
                override fun onRequestDefeat(data: ResponseBean<*>) {
                    mWebUrl = ""
                    Log.e(TAG, "请求失败-------" + data.msg)
                }
            }
        }.sendPostRequest()
    }

    /**
     * Only an Activity that is neither finishing nor destroyed qualifies; any other Context, such
     * as the application context, returns false.
     */
    private fun isContextValidForDialog(context: Context): Boolean {
        val activity = context as? Activity ?: return false
        if (activity.isFinishing) return false
        return !activity.isDestroyed
    }

    /**
     * Zero means no session. A session stays active only while its id is the current one and a
     * callback is still registered, so clearing mTradeCallback also ends it.
     */
    private fun isSessionActive(sessionId: Long): Boolean {
        if (sessionId == 0L) return false
        return sessionId == tradeDialogSessionId && mTradeCallback != null
    }

    /**
     * If any argument is empty it logs and returns, leaving the earlier configuration and isInit
     * unchanged.
     */
    @JvmStatic
    fun init(context: Context, encryptionKey: String, gameId: String, userId: String) {
        if (encryptionKey.isEmpty()) {
            Log.e(TAG, "encryptionKey cannot be empty")
            return
        }
        if (gameId.isEmpty()) {
            Log.e(TAG, "gameId cannot be empty")
            return
        }
        if (userId.isEmpty()) {
            Log.e(TAG, "userId cannot be empty")
            return
        }
        // Cleared before the prefetch, so an address from an earlier configuration is not reused
        // if the new request fails.
        mWebUrl = ""
        TradeHubConstant.GAME_ID = gameId
        TradeHubConstant.USER_ID = userId
        TradeHubConstant.ENCRYPTION_KEY = encryptionKey
        HttpManager.init(context)
        getTradeWebUrl(context, false)
        // Set right after the request is sent, without waiting for it; if the prefetch fails,
        // toShowDialog fetches the address later.
        isInit = true
        Log.e(TAG, "init success")
    }

    /**
     * 显示游戏内置的交易WebView
     *
     * @param context 上下文
     * @param userId 用户ID
     * @param gameId 游戏ID
     * @param gameName 游戏名称
     * @param serverId 服务器ID
     * @param serverName 服务器名称
     * @param roleId 角色ID
     * @param roleName 角色名称
     * @param roleLevel 角色等级
     * @param vipLevel 游戏VIP等级
     * @param sex 性别
     * @param roleType 角色类型
     * @param backupData 角色其他信息
     * @param callback 游戏回调
     */
    @JvmStatic
    fun showTradeDialog(
        context: Context,
        userId: String,
        gameId: String,
        gameName: String,
        serverId: String,
        serverName: String,
        roleId: String,
        roleName: String,
        roleLevel: Int,
        vipLevel: Int,
        isBox: Int,
        isSafe: Int,
        coinListStr: String,
        sex: Int,
        ability: String,
        roleType: Int,
        backupData: String,
        callback: ITradeHubCallback
    ) {
        if (!isInit) {
            Log.e(TAG, "Not initialized")
            return
        }
        // Cached for postGameScreenshot, which sends it as role_id with every upload.
        tradeRoleId = roleId
        // Stops any upload chain left from the previous dialog at its next step.
        cancelUpload = true
        isUploading = false
        mTradeCallback = callback
        // A new session id; any response still pending for the earlier session no longer matches
        // and is ignored.
        val sessionId = System.nanoTime()
        tradeDialogSessionId = sessionId
        tradeDialog?.get()?.dismiss()
        tradeDialog = null
        // Drops every pending main-thread post, including earlier show attempts and visibility
        // toggles.
        mainHandler.removeCallbacksAndMessages(null)

        TradeStateRequest().apply {
            this.callback = object : BaseHttpRequest.Callback<ResponseBean<TradeStateBean>>() {
                override fun onRequestSuccess(data: ResponseBean<TradeStateBean>) {
                    // A later showTradeDialog or a close has replaced this session, so the
                    // response is ignored.
                    if (sessionId != tradeDialogSessionId) return
                    // Only status 1 enables trading. Missing data or any other status reports
                    // false and ends the session.
                    if (data.data != null && data.data?.status == 1) {
                        getTradeCallback()?.isTradeEnabled(true)
                        mainHandler.post {
                            showDialogIfActive(sessionId, context, userId, gameId, gameName, serverId, serverName, roleId, roleName, roleLevel, vipLevel, isBox, isSafe, coinListStr, sex, ability, roleType, backupData)
                        }
                    } else {
                        getTradeCallback()?.isTradeEnabled(false)
                        mTradeCallback = null
                        tradeDialogSessionId = 0
                    }
                }

                // Checks again on the main thread, since the dialog may have been closed or
                // replaced after the post was queued.
                private fun showDialogIfActive(sessionId: Long, context: Context, userId: String, gameId: String, gameName: String, serverId: String, serverName: String, roleId: String, roleName: String, roleLevel: Int, vipLevel: Int, isBox: Int, isSafe: Int, coinListStr: String, sex: Int, ability: String, roleType: Int, backupData: String) {
                    if (!isSessionActive(sessionId)) return
                    if (!isContextValidForDialog(context)) {
                        mTradeCallback = null
                        tradeDialogSessionId = 0
                        return
                    }
                    toShowDialog(context, userId, gameId, gameName, serverId, serverName, roleId, roleName, roleLevel, vipLevel, isBox, isSafe, coinListStr, sex, ability, roleType, backupData, sessionId)
                }

                // A failed status request is reported to the game as trading disabled and ends the
                // session.
                override fun onRequestDefeat(data: ResponseBean<*>) {
                    if (sessionId != tradeDialogSessionId) return
                    getTradeCallback()?.isTradeEnabled(false)
                    mTradeCallback = null
                    tradeDialogSessionId = 0
                }
            }
        }.sendPostRequest(mutableMapOf<String, Any>(
            "game_id" to gameId
        ))
    }

    /**
     * 地址为空时先请求地址，否则在主线程显示对话框
     */
    private fun toShowDialog(
        context: Context,
        userId: String,
        gameId: String,
        gameName: String,
        serverId: String,
        serverName: String,
        roleId: String,
        roleName: String,
        roleLevel: Int,
        vipLevel: Int,
        isBox: Int,
        isSafe: Int,
        coinListStr: String,
        sex: Int,
        ability: String,
        roleType: Int,
        backupData: String,
        sessionId: Long
    ) {
        // If the address is empty, it is fetched first and the dialog opens in that request's
        // callback. Otherwise the dialog is posted straight to the main thread.
        if (!isSessionActive(sessionId)) return
        if (mWebUrl.isEmpty()) {
            LogUtil.d(TAG, "URL为空，重新请求")
            getTradeWebUrl(context, true, userId, gameId, gameName, serverId, serverName, roleId, roleName, roleLevel, vipLevel, isBox, isSafe, coinListStr, sex, ability, roleType, backupData, sessionId)
        } else {
            // The session and Activity are checked again inside the post, because the state can
            // change before the post runs.
            mainHandler.post {
                if (!isSessionActive(sessionId)) return@post
                if (!isContextValidForDialog(context)) {
                    mTradeCallback = null
                    tradeDialogSessionId = 0
                    return@post
                }
                showDialog(context, userId, gameId, gameName, serverId, serverName, roleId, roleName, roleLevel, vipLevel, isBox, isSafe, coinListStr, sex, ability, roleType, backupData)
            }
        }
    }

    /**
     * 创建并显示交易Dialog
     * URL 追加 timestamp
     */
    private fun showDialog(
        context: Context,
        userId: String = "",
        gameId: String = "",
        gameName: String = "",
        serverId: String = "",
        serverName: String = "",
        roleId: String = "",
        roleName: String = "",
        roleLevel: Int = 0,
        vipLevel: Int = 0,
        isBox: Int = 0,
        isSafe: Int = 0,
        coinListStr: String = "",
        sex: Int = 0,
        ability: String = "",
        roleType: Int = 0,
        backupData: String = ""
    ) {
        // Adds the current time in milliseconds as a timestamp parameter, so each opening loads a
        // different URL.
        val url = StringUtils.urlParam(mWebUrl, "timestamp=${System.currentTimeMillis()}")
        val dialog = TradeHubDialog(
            context,
            url,
            userId,
            gameId,
            gameName,
            serverId,
            serverName,
            roleId,
            roleName,
            roleLevel,
            vipLevel,
            isBox,
            isSafe,
            coinListStr,
            sex,
            ability,
            roleType,
            backupData
        )
        // Page actions are passed to the game's callback. close also tears down the whole session
        // through closeTradeDialog.
        dialog.setOnClickListener(object : TradeHubDialog.TradeWebListener {
            override fun close() {
                Log.e("TradeHubManager", "close")
                getTradeCallback()?.closeDialog()
                closeTradeDialog()
            }

            override fun confirmSell() {
                getTradeCallback()?.confirmSell()
                Log.e("TradeHubManager", "confirmSell")
            }

            override fun finishGame() {
                getTradeCallback()?.finishGame()
                Log.e("TradeHubManager", "finishGame")
            }

            override fun noticeFn(json: String) {
                getTradeCallback()?.noticeFn(json)
                Log.e("TradeHubManager", "noticeFn")
            }

            override fun switchRole(roleId: String) {
                getTradeCallback()?.switchRole(roleId)
                Log.e("TradeHubManager", "switchRole")
            }

            override fun viewRoleInfo(roleId: String) {
                getTradeCallback()?.viewRoleInfo(roleId)
                Log.e("TradeHubManager", "viewRoleInfo")
            }
        })
        dialog.show()
        // Saved only after show(), so setRoleInfo and the upload results reach the dialog that is
        // currently shown.
        tradeDialog = WeakReference(dialog)
    }

    private fun getTradeCallback(): ITradeHubCallback? {
        return mTradeCallback
    }



    /**
     * Uploads tasks one by one from the head of the list, calling itself again from each request
     * callback. isRetry gives each task one extra attempt, and on success it is reset for the next
     * task.
     */
    fun uploadImages(
        tasks: MutableList<Pair<String, String>>,
        resultMap: MutableMap<String, MutableList<String>>,
        isRetry: Boolean = false,
        sessionId: Long
    ) {
        // Checked first, so a superseded chain stops without resetting flags that now belong to
        // the newer upload.
        if (sessionId != activeSessionId) return
        if (cancelUpload) {
            isUploading = false
            return
        }

        // When every task is done, each slot is sent to the page. For example, {"a":["u1","u2"]}
        // becomes [{"slot_name":"a","slot_values":["u1","u2"]}]. Slots that got no URL still
        // appear, with an empty list.
        if (tasks.isEmpty()) {

            if (resultMap.isNotEmpty()) {
                val jsonList = resultMap.map { (key, value) ->
                    mapOf(
                        "slot_name" to key,
                        "slot_values" to value
                    )
                }
                val jsonString = gson.toJson(jsonList)
                Log.e(TAG, "所有图片上传成功")
                tradeDialog?.get()?.setRoleInfo(jsonString)
            }

            isUploading = false
            return
        }

        val (identifier, path) = tasks[0]
        val file = File(path)

        // A missing file is checked once more right away. If it is still missing, postDefeat ends
        // the whole upload.
        if (!file.exists()) {
            if (!isRetry) {
                uploadImages(tasks, resultMap, isRetry = true, sessionId = sessionId)
            } else {
                Log.e(TAG, "文件未找到，停止上传")
                postDefeat()
            }
            return
        }

        // On success the head task is removed and the URL is added under its slot, in task order,
        // before the next task starts.
        postGameScreenshot(
            position = identifier,
            file = file,
            sessionId = sessionId,
            onSuccess = { url ->
                tasks.removeAt(0)
                resultMap.getOrPut(identifier) { mutableListOf() }.add(url)
                uploadImages(tasks, resultMap, isRetry = false, sessionId = sessionId)
            },
            onFailure = {
                if (!isRetry) {
                    uploadImages(tasks, resultMap, isRetry = true, sessionId = sessionId)
                } else {
                    Log.e(TAG, "上传失败，已重试，停止上传")
                    postDefeat()
                }
            }
        )
    }

    /**
     * 游戏截图上传
     *
     * @param position 上传截图位置
     * @param file 要上传截图
     * @param sessionId 会话隔离 ID
     * @param onSuccess 上传结果url
     */
    private fun postGameScreenshot(
        position: String,
        file: File,
        sessionId: Long,
        onSuccess: (url: String) -> Unit,
        onFailure: () -> Unit
    ) {
        // Responses for a superseded upload session are dropped without calling either lambda, so
        // that chain simply ends.
        TradeScreenshotRequest().apply {
            callback = object : BaseHttpRequest.Callback<ResponseBean<TradeScreenshotBean>>() {
                override fun onRequestSuccess(data: ResponseBean<TradeScreenshotBean>) {
                    if (sessionId != activeSessionId) return
                    val url = data.data?.info?.url
                    // A success response without a URL counts as a failure and uses the task's
                    // retry.
                    if (url.isNullOrEmpty()) {
                        onFailure.invoke()
                    } else {
                        onSuccess.invoke(url)
                    }
                }

                override fun onRequestDefeat(data: ResponseBean<*>) {
                    if (sessionId != activeSessionId) return
                    Log.e(TAG, "截图上传失败-------" + data.msg)
                    onFailure.invoke()
                }
            }
        }.sendPostImageRequest(mutableMapOf<String, Any>(
            "role_id" to tradeRoleId,
            "position" to position,
            "file" to file
        ))
    }

    /**
     * 设置跟换游玩角色信息回调游戏
     *
     * @param json 角色信息
     */
    @JvmStatic
    fun setRoleInfo(json: String) {
        // Forwards the role data to the dialog if one is still held; otherwise nothing happens.
        Log.e(TAG, "setRoleInfo()")
        tradeDialog?.get()?.setRoleInfo(json)
    }

    /**
     * Passes a game notice to the page in the open dialog, if there is one.
     */
    @JvmStatic
    fun gameNoticeH5(noticeJson: String) {
        Log.e(TAG, "gameNoticeH5()")
        tradeDialog?.get()?.gameToWebTransactionViewNoticeH5(noticeJson)
    }

    /**
     * 赎回已出售的角色。返回结果通过 [ITakeBackRoleCallback.onTakeBackResult] 回调通知。
     *
     * @param roleId   角色ID
     * @param userId   用户id
     * @param gameId   游戏ID
     * @param callback 赎回结果回调
     */
    @JvmStatic
    fun takeBakeRole(
        roleId: String,
        userId: String,
        gameId: String,
        callback: ITakeBackRoleCallback
    ) {
        // Does not depend on init or any session; the game's callback gets true with an empty
        // message, or false with the server's message.
        Log.e(TAG, "retrieveRole()")
        TradeTakeBackRoleRequest().apply {
            this.callback = object : BaseHttpRequest.Callback<ResponseBean<Any>>() {
                override fun onRequestSuccess(data: ResponseBean<Any>) {
                    callback.onTakeBackResult(true, "")
                }

                override fun onRequestDefeat(data: ResponseBean<*>) {
                    callback.onTakeBackResult(false, data.msg)
                }
            }
        }.sendPostRequest(mutableMapOf<String, Any>(
            "roleId" to roleId,
            "userId" to userId,
            "gameId" to gameId
        ))
    }

    /**
     * 关闭交易界面
     */
    @JvmStatic
    fun closeTradeDialog() {
        // Ends the trade session and any upload. Clearing the callback and the session id makes
        // every pending check fail, and the posts already queued are removed.
        tradeDialog?.get()?.dismiss()
        mTradeCallback = null
        tradeDialog = null
        cancelUpload = true
        isUploading = false
        tradeRoleId = ""
        tradeDialogSessionId = 0
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 释放交易界面及回调
     */
    @JvmStatic
    fun release() {
        // Does exactly the same steps as closeTradeDialog.
        tradeDialog?.get()?.dismiss()
        mTradeCallback = null
        tradeDialog = null
        cancelUpload = true
        isUploading = false
        tradeRoleId = ""
        tradeDialogSessionId = 0
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 交易界面显隐
     */
    @JvmStatic
    fun setTradeDialogVisible(visible: Boolean) {
        // Runs on the main thread. Hiding keeps the dialog so that show can bring it back, and a
        // toggle still queued is lost if a close or a new showTradeDialog clears the handler.
        mainHandler.post {
            if (visible) {
                tradeDialog?.get()?.show()
            } else {
                tradeDialog?.get()?.hide()
            }
        }
    }

    /**
     * 游戏上传截图的接口
     *
     * @param json 截屏任务
     */
    @JvmStatic
    fun setRoleScreenshotInfo(json: String) {
        // Starts a new upload session from the game's JSON, which maps slot names to lists of file
        // paths.
        try {
            // The old chain is actually stopped by the new activeSessionId below, because
            // cancelUpload is set back to false before the new chain starts.
            if (isUploading) {
                cancelUpload = true
                LogUtil.e(TAG, "previous upload in progress, requesting cancel")
            }
            val sessionId = System.currentTimeMillis()
            activeSessionId = sessionId
            
            val slotMap = parseScreenshotSlots(json)
            val tasks = mutableListOf<Pair<String, String>>()
            val resultMap = mutableMapOf<String, MutableList<String>>()
            
            // With no slots, uploadImages gets no tasks and no results. It only resets isUploading
            // and sends nothing to the page.
            if (slotMap.isNullOrEmpty()) {
                cancelUpload = false
                isUploading = true
                if (tradeRoleId.isEmpty()) {
                    LogUtil.e(TAG, "roleId不能为空")
                    postDefeat()
                    return
                }
                uploadImages(tasks, resultMap, sessionId = sessionId)
                return
            }
                
            // Every slot gets a result entry even when it has no paths. For example,
            // {"head":["a.png"],"body":[]} gives one task (head, a.png) and results {head:[],
            // body:[]}.
            for ((slotName, paths) in slotMap) {
                if (resultMap[slotName] == null) {
                    resultMap[slotName] = mutableListOf()
                }
                paths.forEach { path ->
                    if (path.isNotEmpty()) {
                        tasks.add(slotName to path)
                    }
                }
            }
            cancelUpload = false
            isUploading = true

            // Checked after the flags are set; postDefeat resets them and reports the error to the
            // page.
            if (tradeRoleId.isEmpty()) {
                LogUtil.e(TAG, "roleId不能为空")
                postDefeat()
                return
            }
            uploadImages(tasks, resultMap, sessionId = sessionId)
        } catch (e: Exception) {
            Log.e(TAG, "setRoleInfo parse error  $e")
            postDefeat()
        }
    }

    /**
     * Ends the current upload: it clears isUploading, sets cancelUpload so any remaining step
     * stops, and tells the page the screenshot upload failed.
     */
    fun postDefeat() {
        isUploading = false
        cancelUpload = true
        Log.e(TAG, "上传失败")
        tradeDialog?.get()?.gameToWebTransactionScreenshotError()
    }

    /**
     * A root that is not an object gives an empty map. Keys keep their JSON order because of
     * LinkedHashMap. For example, {"a":["x",1,""],"b":"y","c":{}} becomes {a:[x], b:[y], c:[]}.
     */
    private fun parseScreenshotSlots(json: String): Map<String, List<String>> {
        val root = JsonParser.parseString(json)
        if (!root.isJsonObject) return emptyMap()
        val jsonObject = root.asJsonObject
        val result = LinkedHashMap<String, List<String>>(jsonObject.size())
        for ((slotName, element) in jsonObject.entrySet()) {
            result[slotName] = when {
                element == null || element.isJsonNull -> emptyList()
                element.isJsonArray -> {
                    val arr = element.asJsonArray
                    // Array items are kept only if they are non-empty strings; numbers, objects
                    // and nulls are skipped.
                    arr.mapNotNull { item -> item?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString }
                        .filter { it.isNotEmpty() }
                }
                // A single non-empty string is treated as a one-path list; other primitives give
                // an empty list.
                !element.isJsonObject && element.isJsonPrimitive -> {
                    val primitive = element.asJsonPrimitive
                    if (primitive.isString && primitive.asString.isNotEmpty()) {
                        listOf(primitive.asString)
                    } else {
                        emptyList()
                    }
                }
                else -> emptyList()
            }
        }
        return result
    }
}
