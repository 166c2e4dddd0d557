/*
 * Drives the HTProtect anti-cheat client: it fetches ids from a server config request, initialises
 * the library, passes role info after each login and reports tokens to the server. Every later
 * public call returns early until an init callback with code 200 or 400 sets yiDunInitSuccess.
 * enterGameReportData sends one report and starts a java.util.Timer that reports every minute. The
 * timer moves to a longer period after three successes and drops back on a failure. Three failures
 * in a row show a five-second dialog and then log the user out. The timer, counters and role
 * fields are shared object state, written from request, library and timer callbacks.
 */
package com.galravex.security

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.Log

import com.netease.htprotect.HTProtect
import com.netease.htprotect.HTProtectConfig
import com.netease.htprotect.callback.HTPCallback
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.GMAppUtil
import com.galravex.lib.util.GMFastClickUtil
import com.galravex.lib.network.SignUtils
import com.galravex.security.bean.SecurityConfigBean
import com.galravex.security.bean.YiDunConfigBean
import com.galravex.security.view.BaseDialogHolder
import com.galravex.statistics.StatisManager

import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

import com.galravex.lib.network.net.bean.ResponseBean

import security.yidun.api.control.ProtectControlCode
import security.yidun.api.request.SecurityConfigRequest
import security.yidun.api.request.YiDunConfigRequest
import security.yidun.api.request.YiDunDataReportRequest
import security.yidun.api.request.YiDunSecurityRequest

/**
 * Singleton, so one set of ids, flags, counters and one report timer serve the whole process.
 */
object SDKSecurityManager {
    /**
     * Used as both the event name and the extra_info value that sendEvent posts when the kick logs
     * the user out.
     */
    private const val YD_KICK_LOGOUT = "YD_KICK_LOGOUT"
    private const val EXTRA_INFO = "extra_info"
    /**
     * serverType and gameKey are only copied into HTProtectConfig at init, and nothing here
     * assigns them.
     */
    private var serverType: Int = 1
    private var gameKey = ""
    /**
     * Filled from the server config. Init stops if productId or htpBusinessId is null or empty.
     * htpBusinessId is then passed to every setRoleInfo and getTokenAsync call.
     */
    private var productId: String? = ""
    private var htpBusinessId: String? = ""
    private var pCheatBusinessId: String? = ""
    /**
     * Gate for all later calls. It is set true only by an init callback with code 200 or 400. It
     * is set false when the switch is on, an id is missing or the callback returns any other code.
     */
    private var yiDunInitSuccess = false
    /**
     * Evaluated once on first use: 10 * 60 * 1000 = 600000 ms under testing, otherwise 30 * 60 *
     * 1000 = 1800000 ms.
     */
    private val REPORT_PERIOD_LONG by lazy {
        if (SDKConstant.isTesting()) 10 * 60 * 1000L else 30 * 60 * 1000L
    }
    /**
     * The 60000 ms short period is used by startPostSceneData and startShortReport, each with a
     * 1000 ms first delay.
     */
    private const val REPORT_PERIOD = 60 * 1000L// 上报间隔时间(毫秒)
    /**
     * Holds the current report timer. Each start method cancels the old one before scheduling a
     * new one, so an earlier schedule is stopped before the next begins.
     */
    private var reportTimer: Timer? = null
    /**
     * Counts consecutive failed periodic reports. Reaching MAX_ERROR_COUNT_REPORT, which is 3,
     * opens the kick dialog.
     */
    private var reportErrorCount = 0 //错误次数
    private const val ROLE_TOKEN = "roleToken"
    /**
     * True while the long-period timer runs. A failed report in that state switches back to the
     * short period.
     */
    private var currentReportLong = false//当前是否是长时间数据上报
    private const val MAX_ERROR_COUNT_REPORT = 3
    private const val SUCCESS_COUNT = 3
    /**
     * Counts short-period successes. At SUCCESS_COUNT, which is 3, the timer moves to the long
     * period. Both start methods reset the count to 0.
     */
    private var shortReportSuccessCount = 0//成功的累进次数
    /**
     * Set only by the Activity-based initSecurity and never cleared. While it is true, sendEvent
     * sends nothing.
     */
    private var isPureYD = false//是否是纯反外挂的初始化

    /**
     * The kick dialog counts down 5000 ms in 1000 ms ticks before logging out.
     */
    private const val DIALOG_SHOW_TIME = 5 * 1000L
    private const val DIALOG_CONTENT = "当前环境异常，5s后自动退出游戏"
    /**
     * The holder is built on the first kick and reused afterwards, so its button callback is
     * attached only once.
     */
    private var baseDialogHolder: BaseDialogHolder? = null
    private var kickCountDown: CountDownTimer? = null

    private val SM_Organization = "YOUR_SM_ORGANIZATION"
    private val SM_PublicKey =
        "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNzI1MDkzMDA5WhcNNDIwNzIwMDkzMDA5WjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCRX9MCkS+k+aX4FtLunOQJVjfs9t53aiVsjvlPdhfX+ZJK3UdeBVHOK683X7mIAMERZlVw4A+/9kQE1KyPPJftLslDB5vKPrx6N/1HRzk/b0myv6lCrV0UL96g6yBNTYoN31qRDRqcVmN1Wy6GBTcF6rWdFRfAha+OC6sYd69VSSe5+l+hqjHzUwu9mN4xd+QMl9kKfE9DteMp7i1vYvHYPhzpD9z2jZ3ov5Z4lRq0Y5ZvjoLyK53jxpNY1mtbxJxNE33wfSgZIaLRUO3ABsc49z8G2nic/nRYAb1i0YdYysijRZLVL/e9yTVjl0ChC3uHDrAcgu3sbpGc+jSQLloHAgMBAAGjUDBOMB0GA1UdDgQWBBRZ1ks8aCr/STOcNiUoIShUMmr0HTAfBgNVHSMEGDAWgBRZ1ks8aCr/STOcNiUoIShUMmr0HTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQCPUtn6ylQhKKK71s4wITbM2D1PdQOzKFrtJr1j4vH+1SQw9V2ecmsb+Q3KU2VAuMIhji0Ig+u1GLEv7cgFWZ6Dx5aSolZps4Y0dD3hshNeuT1oYslrw/5SlacwEv5QkEQNoRlMFDRYJJy3PnDfY8rbs4WQkkwNtQN7NRlDFuVgPbZAbuDjXNBkFHXUE750mwV+7c9hMsSxpnJH/my8du9Wdm/X0A+1Feb6L7pdxYYcWenG1ukioQGyOvQQwzM1fBXFFNKHpGxR4dOcz7VJjJuIkCjJHqnrt7NnX0wjZHN4LX7CjeVzjzSRYei0vv5KlCGjWKP28RQje+Ae+qdkKjn0"
    private val SM_APPID = "default"

    /**
     * Rebuilt on each setRoleInfo as "AndroidSDK" plus the current millisecond time. It is sent in
     * HTProtect's extension JSON and as roleToken in every report.
     */
    private var roleToken = ""
    /**
     * Fixed gameplay and scene ids, passed to registerTouchEvent after each setRoleInfo.
     */
    private var gameplayId = 100
    private var sceneId = 101
    /**
     * Holds the role account from the last setRoleInfo. Reports use it as uid when the login
     * service gives no user id.
     */
    private var currentRoleAccount = ""

    /**
     * Relies on HttpConstant values already being set. The config request is asynchronous, so
     * yiDunInitSuccess stays false until HTProtect later calls back.
     */
    fun initSecurity(context: Context) {
        val request = SecurityConfigRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<SecurityConfigBean?>?>() {
            override fun onRequestSuccess(data: ResponseBean<SecurityConfigBean?>?) {
                // A response without data returns here and leaves every field as it was.
                if (data?.data == null) return
                // A positive ydSwitch turns the client off. For example, ydSwitch = 1 returns
                // here, while 0 or a missing value (treated as 0) goes on to init.
                if ((data.data?.ydSwitch ?: 0) > 0) {
                    yiDunInitSuccess = false
                    Log.d("SDKConfigure", "易盾反外挂SDK未开启")
                    return
                }
                productId = data.data?.productId
                htpBusinessId = data.data?.htpBusinessId
                pCheatBusinessId = data.data?.pCheatBusinessId
                // Both ids are required: productId for HTProtect.init, and htpBusinessId for role
                // info and token requests.
                if (productId.isNullOrEmpty() || htpBusinessId.isNullOrEmpty()) {
                    yiDunInitSuccess = false
                    return
                }
                Log.d("SDKConfigure", "易盾反外挂SDK参数获取成功")
                val config = HTProtectConfig()
                config.setGameKey(gameKey)
                config.setServerType(serverType)
                config.setChannel(HttpConstant.SDK_CHANNEL_ID)
                HTProtect.init(
                    context,
                    productId,
                    HTPCallback { code, msg ->
                        when (code) {
                            200 -> {
                                Log.d("SDKConfigure", "易盾反外挂初始化成功")
                                yiDunInitSuccess = true
                            }

                            // Code 400 still counts as initialised. The msg is forwarded as
                            // sdkData to fetch config data for HTProtect.
                            400 -> {
                                Log.d("SDKConfigure", "易盾反外挂初始化成功400:$msg")
                                // This must be set before the call below, because onHandleInit400
                                // returns early while the flag is false.
                                yiDunInitSuccess = true
                                onHandleInit400(msg)
                            }

                            else -> {
                                yiDunInitSuccess = false
                                Log.d(
                                    "SDKConfigure",
                                    "易盾反外挂初始化失败,错误码：$code；错误信息：$msg"
                                )
                            }
                        }
                    },
                    config
                )
            }

            // Failure only logs and is not retried, so yiDunInitSuccess keeps its value and later
            // calls keep returning early.
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.d("SDKConfigure", "反外挂SDK参数请求失败")
            }
        })
        request.sendPostRequest()
    }

    fun initSecurity(
        gameActivity: Activity,
        gameId: String,
        appId: String,
        appKey: String,
        channel: String,
        isOutMainInit: Boolean = false
    ) {
        // Marks a standalone start, so sendEvent stays silent from now on.
        isPureYD = true
        SDKContextHolder.setSDKContext(gameActivity)
        // without the SDK's start nothing else sets it, and the requests' signing reads the device id through it
        SDKContextHolder.setApplicationContext(gameActivity.applicationContext)
        HttpConstant.SDK_PACK_NAME = GMAppUtil.getAppName(gameActivity)
        // The channel set here is the value config.setChannel reads once the config arrives.
        HttpConstant.SDK_CHANNEL_ID = channel
        HttpConstant.SDK_SHA1Key = appKey
        HttpConstant.SDK_APPID = appId
        HttpConstant.SDK_GAME_ID = gameId
        val request = SecurityConfigRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<SecurityConfigBean?>?>() {
            override fun onRequestSuccess(data: ResponseBean<SecurityConfigBean?>?) {
                if (data?.data == null) return
                if ((data.data?.ydSwitch ?: 0) > 0) {
                    yiDunInitSuccess = false
                    Log.d("SDKConfigure", "易盾反外挂SDK未开启")
                    return
                }
                productId = data.data?.productId
                htpBusinessId = data.data?.htpBusinessId
                pCheatBusinessId = data.data?.pCheatBusinessId
                if (productId.isNullOrEmpty() || htpBusinessId.isNullOrEmpty()) {
                    yiDunInitSuccess = false
                    return
                }
                Log.d("SDKConfigure", "易盾反外挂SDK参数获取成功")
                val config = HTProtectConfig()
                config.setGameKey(gameKey)
                config.setServerType(serverType)
                config.setChannel(HttpConstant.SDK_CHANNEL_ID)
                // One callback is shared by both init variants. Its branches match the Context
                // overload.
                val callback = HTPCallback { code, msg ->
                    when (code) {
                        200 -> {
                            Log.d("SDKConfigure", "易盾反外挂初始化成功")
                            yiDunInitSuccess = true
                        }

                        400 -> {
                            Log.d("SDKConfigure", "易盾反外挂初始化成功400")
                            yiDunInitSuccess = true
                            onHandleInit400(msg)
                        }

                        else -> {
                            yiDunInitSuccess = false
                            Log.d(
                                "SDKConfigure",
                                "易盾反外挂初始化失败,错误码：$code；错误信息：$msg"
                            )
                        }
                    }
                }
                // When isOutMainInit is true, HTProtect.initOutMainProcess is used; when false,
                // HTProtect.init is used. Both receive the same Activity, productId, callback and
                // config.
                if (isOutMainInit) {
                    HTProtect.initOutMainProcess(
                        gameActivity,
                        productId,
                        callback,
                        config
                    )
                } else {
                    HTProtect.init(
                        gameActivity,
                        productId,
                        callback,
                        config
                    )
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.d("SDKConfigure", "反外挂SDK参数请求失败")
            }
        })
        request.sendPostRequest()
    }

    /**
     * Runs after an init result of 400. It posts msg as sdkData and, if the server returns config
     * data, passes it to HTProtect through ioctl with Cmd_SetConfigData.
     */
    private fun onHandleInit400(sdkData: String) {
        if (!yiDunInitSuccess) {
            Log.d("SDKConfigure", "易盾未成功初始化")
            return
        }
        val request = YiDunConfigRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<YiDunConfigBean?>?>() {
            override fun onRequestSuccess(data: ResponseBean<YiDunConfigBean?>?) {
                Log.d("SDKConfigure", "onHandleInit400 success")
                // A response without data skips the ioctl.
                data?.data?.let {
                    HTProtect.ioctl(
                        ProtectControlCode.Cmd_SetConfigData.value,
                        it.configData
                    )
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.d("SDKConfigure", "onHandleInit400 error")
            }
        })
        request.sendPostRequest(mutableMapOf("sdkData" to sdkData))
    }

    internal fun getSMDeviceID(): String {
        return ""
    }

    /**
     * 每次登陆后调用，保证数据是正确的
     */
    fun setRoleInfo(
        roleId: String,
        roleName: String,
        roleAccount: String,
        roleServer: String,
        serverId: Int,
        gameId: String
    ) {
        // This runs before the init check, so APM options are updated even when the anti-cheat
        // client is off. The user id falls back to an empty string, and serverId is sent as text.
        SDKServiceUtil.getApmService()?.setApmOptions(SDKServiceUtil.getLoginService()?.getUserId() ?: "", serverId.toString())
        if (!yiDunInitSuccess) {
            Log.d("SDKConfigure", "易盾未成功初始化")
            return
        }
        // Stored for the uid fallback used by the reports.
        currentRoleAccount = roleAccount
        roleToken = "AndroidSDK" + System.currentTimeMillis()
        val extensionJson = JSONObject()
        extensionJson.put("GameVersion", gameId)//游戏版本
        extensionJson.put("AssetVersion", HttpConstant.SDK_APPID)//资源版本
        extensionJson.put("ChannelID", SDKConstant.getMAIN_APP_ID())//渠道id
        // The device id is the md5 of "0" followed by DeviceInfoConstant.getID().
        extensionJson.put("deviceID", SignUtils.md5("0${DeviceInfoConstant.getID()}"))//设备ID
        extensionJson.put("roleToken", roleToken)//角色token
        HTProtect.setRoleInfo(
            htpBusinessId,
            roleId,
            roleName,
            roleAccount,
            roleServer,
            serverId,
            extensionJson.toString()
        )
        Log.d("SDKConfigure", "易盾反外挂setRoleInfo")
        // Also runs a throttled scene check immediately, carrying the roleToken just built.
        postSceneDataCheck(roleId, roleName, serverId)
        // 注册场景
        HTProtect.registerTouchEvent(gameplayId, sceneId)
    }


    /**
     * 注销易盾反外挂
     */
    fun logOutForYiDun() {
        if (!yiDunInitSuccess) {
            Log.d("SDKConfigure", "易盾未成功初始化")
            return
        }
        // Stops periodic reports before HTProtect logs out. The counters are left unchanged until
        // the next startPostSceneData resets them.
        if (reportTimer != null) {
            reportTimer?.cancel()
            reportTimer = null
            Log.d("SDKConfigure", "reportYD reportTimer stop!!!")
        }
        HTProtect.unregisterTouchEvent()
        HTProtect.logOut()
        Log.d("SDKConfigure", "易盾反外挂logOut")
    }


    /**
     * 记录易盾进入游戏数据，并重新开始定时上报
     */
    fun enterGameReportData(roleId: String, roleName: String, serverId: Int) {
        if (!yiDunInitSuccess) {
            Log.d("SDKConfigure", "易盾未成功初始化")
            return
        }
        // The token fetch and this one-off report finish in a callback, while the timer below
        // starts immediately. The first periodic run, after 1000 ms, may therefore go out before
        // this report.
        HTProtect.getTokenAsync(
            2000,
            htpBusinessId
        ) { result ->
            if (result != null && result.code == 200) {
                val yiDunHtpToken = result.token
                Log.d("SDKConfigure", "易盾反外挂获取htpToken成功")
                yiDunDataReport(roleId, roleName, serverId, yiDunHtpToken)
            } else {
                Log.d("SDKConfigure", "易盾反外挂获取htpToken失败")
                // A failed or null token result still sends the report, with an empty mrData.
                yiDunDataReport(roleId, roleName, serverId, "")
            }
        }
        // Replaces any running timer and restarts in short mode with cleared counters.
        startPostSceneData(roleId, roleName, serverId)
    }

    /**
     * Also called from setRoleInfo. It sends one security check unless GMFastClickUtil reports
     * that the last post was too recent.
     */
    fun postSceneDataCheck(roleId: String, roleName: String, serverId: Int) {
        if (!yiDunInitSuccess) {
            Log.d("SDKConfigure", "易盾未成功初始化")
            return
        }
        if (GMFastClickUtil.isYDFastPostData()) {
            Log.d("SDKConfigure", "易盾数据上报取消")
            return
        }
        HTProtect.getTokenAsync(
            2000,
            htpBusinessId
        ) { result ->
            if (result != null && result.code == 200) {
                val yiDunHtpToken = result.token
                Log.d("SDKConfigure", "易盾反外挂获取htpToken成功")
                yiDunCheckSecurity(roleId, roleName, serverId, yiDunHtpToken)
            } else {
                Log.d("SDKConfigure", "易盾反外挂获取htpToken失败")
                yiDunCheckSecurity(roleId, roleName, serverId, "")
            }
        }
    }

    /**
     * Posts a one-off entry report. Its result only logs and does not change the counters or the
     * timer.
     */
    private fun yiDunDataReport(roleId: String, roleName: String, serverId: Int, yiDunHtpToken: String) {
        val request = YiDunDataReportRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                Log.d("SDKConfigure", "enterGameReportData success")
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                Log.d("SDKConfigure", "enterGameReportData error")
            }
        })
        // uid falls back to the last role account, then to an empty string when both are null or
        // empty. The other reports use the same fallback.
        var userId: String? = SDKServiceUtil.getLoginService()?.getUserId()
        if (userId.isNullOrEmpty()) {
            userId = currentRoleAccount
        }
        request.sendPostRequest(
            mutableMapOf(
                "uid" to if (userId.isNullOrEmpty()) "" else userId,
                "roleId" to roleId,
                "roleName" to roleName,
                "serverId" to serverId,
                "mrData" to yiDunHtpToken,
                ROLE_TOKEN to roleToken,
                "deviceToken" to ""
            )
        )
    }

    /**
     * Sends the same fields as the periodic report, but its result never changes the error or
     * success counters.
     */
    private fun yiDunCheckSecurity(roleId: String, roleName: String, serverId: Int, yiDunHtpToken: String) {
        val request = YiDunSecurityRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                Log.d("SDKConfigure", "易盾反外挂上报场景可疑数据成功")
                // The post time is recorded on both success and failure, so the throttle in
                // postSceneDataCheck treats the two outcomes the same.
                GMFastClickUtil.setLastYDPostDataTime(System.currentTimeMillis())
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                GMFastClickUtil.setLastYDPostDataTime(System.currentTimeMillis())
                Log.d("SDKConfigure", "易盾反外挂上报场景可疑数据失败")
            }
        })
        var userId: String? = SDKServiceUtil.getLoginService()?.getUserId()
        if (userId.isNullOrEmpty()) {
            userId = currentRoleAccount
        }
        request.sendPostRequest(
            mutableMapOf(
                "uid" to if (userId.isNullOrEmpty()) "" else userId,
                "roleId" to roleId,
                "roleName" to roleName,
                "serverId" to serverId,
                "tsev" to SDKConstant.isTesting(),
                "mrData" to yiDunHtpToken,
                ROLE_TOKEN to roleToken,
                "deviceToken" to ""
            )
        )
    }

    /**
     * 定时任务：获取易盾token并上报
     */
    private fun reportTask(roleId: String, roleName: String, serverId: Int) {
        // Runs on the Timer thread. The try covers only starting the token fetch, not the report
        // sent later from its callback.
        try {
            if (!yiDunInitSuccess) {
                Log.d("SDKConfigure", "易盾未成功初始化 reportYD cancel")
                // If init is no longer marked successful, the timer cancels itself from inside its
                // own task.
                reportTimer?.cancel()
                return
            }
            HTProtect.getTokenAsync(
                2000,
                htpBusinessId
            ) { result ->
                if (result != null && result.code == 200) {
                    val yiDunHtpToken = result.token
                    Log.d("SDKConfigure", "易盾反外挂获取htpToken成功")
                    reportTokenTask(roleId, roleName, serverId, yiDunHtpToken)
                } else {
                    Log.d("SDKConfigure", "易盾反外挂获取htpToken失败")
                    reportTokenTask(roleId, roleName, serverId, "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("SDKConfigure", "易盾 reportYD Exception")
        }
    }

    /**
     * Posts one periodic report and steers the schedule from the result. Success clears
     * reportErrorCount and counts toward the long period. Failure counts toward the kick or drops
     * back to the short period.
     */
    private fun reportTokenTask(roleId: String, roleName: String, serverId: Int, yiDunHtpToken: String) {
        val request = YiDunSecurityRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>?>() {
            override fun onRequestSuccess(data: ResponseBean<*>?) {
                Log.d("SDKConfigure", "reportYD success")
                reportErrorCount = 0
                // 短周期上报连续成功足够次数后切换为长周期上报
                if (!currentReportLong) {
                    // A failure between short successes does not reset this count, so success,
                    // failure, success, success still reaches 3 and switches to the long period.
                    shortReportSuccessCount += 1
                    if (shortReportSuccessCount >= SUCCESS_COUNT) {
                        startLongReport(roleId, roleName, serverId)
                    }
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                // Once logOutForYiDun or a kick has nulled the timer, a late failure is ignored.
                if (reportTimer != null) {
                    reportErrorCount += 1
                    Log.d("SDKConfigure", "reportYD error $reportErrorCount")
                    // reportErrorCount is reset only by a success, a fresh startPostSceneData or
                    // a kick, not by switching period. A failure in long mode followed by two more
                    // in short mode still reaches 3 and shows the dialog.
                    if (reportErrorCount >= MAX_ERROR_COUNT_REPORT) {
                        showKickDialog()
                    } else if (currentReportLong) {
                        startShortReport(roleId, roleName, serverId)
                    }
                }
            }
        })
        var userId: String? = SDKServiceUtil.getLoginService()?.getUserId()
        if (userId.isNullOrEmpty()) {
            userId = currentRoleAccount
        }
        request.sendPostRequest(
            mutableMapOf(
                "uid" to if (userId.isNullOrEmpty()) "" else userId,
                "roleId" to roleId,
                "roleName" to roleName,
                "serverId" to serverId,
                "tsev" to SDKConstant.isTesting(),
                "mrData" to yiDunHtpToken,
                ROLE_TOKEN to roleToken,
                "deviceToken" to ""
            )
        )
    }

    /**
     * Every enterGameReportData comes through here and starts over in short mode, with both
     * counters and the long flag cleared.
     */
    private fun startPostSceneData(roleId: String, roleName: String, serverId: Int) {
        if (reportTimer != null) {
            reportTimer?.cancel()
            reportTimer = null
        }
        reportTimer = Timer()
        Log.d("SDKConfigure", "reportYD start")
        reportErrorCount = 0
        shortReportSuccessCount = 0
        currentReportLong = false
        // The first run comes after 1000 ms, then one every REPORT_PERIOD. Timer.schedule uses
        // fixed-delay timing, so each run is timed from the previous run.
        reportTimer?.schedule(object : TimerTask() {
            override fun run() {
                reportTask(roleId, roleName, serverId)
            }
        }, 1000L, REPORT_PERIOD)
    }

    private fun startShortReport(roleId: String, roleName: String, serverId: Int) {
        // Unlike startPostSceneData, this keeps reportErrorCount, so earlier failures still count
        // toward the kick.
        if (reportTimer != null) {
            reportTimer!!.cancel()
            reportTimer = null
        }
        // Reached from a failed long-mode report. The next report comes 1000 ms later instead of
        // after a full period.
        currentReportLong = false
        val timer = Timer()
        reportTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                reportTask(roleId, roleName, serverId)
            }
        }, 1000L, REPORT_PERIOD)
        // The success count restarts, so three new short successes are needed to return to the
        // long period.
        shortReportSuccessCount = 0
    }

    /**
     * Reached after the third short success. The next report comes 1000 ms later, then one every
     * 600000 or 1800000 ms.
     */
    private fun startLongReport(roleId: String, roleName: String, serverId: Int) {
        if (reportTimer != null) {
            reportTimer!!.cancel()
            reportTimer = null
        }
        currentReportLong = true
        val timer = Timer()
        reportTimer = timer
        timer.schedule(object : TimerTask() {
            override fun run() {
                reportTask(roleId, roleName, serverId)
            }
        }, 1000L, REPORT_PERIOD_LONG)
        shortReportSuccessCount = 0
    }

    /**
     * 环境异常时弹窗提示，倒计时结束后退出登录
     */
    private fun showKickDialog() {
        // The cast requires SDKContextHolder.getContext() to be an Activity when the first kick
        // happens.
        if (baseDialogHolder == null) {
            baseDialogHolder = BaseDialogHolder(SDKContextHolder.getContext() as Activity)
            baseDialogHolder!!.setDialogHolderCallback(object : BaseDialogHolder.DialogHolderCallback {
                // isOkBtn is ignored, so any button callback kicks.
                override fun onHandleCallback(isOkBtn: Boolean) {
                    kickCountDown?.cancel()
                    onHandleKickForYD()
                }
            })
        }
        baseDialogHolder?.show(DIALOG_CONTENT)
        // The countdown ends in onHandleKickForYD unless the button is pressed first, which cancels
        // it and kicks at once.
        kickCountDown = object : CountDownTimer(DIALOG_SHOW_TIME, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows seconds rounded up. For example, millisUntilFinished 4998 gives 4998 /
                // 1000 + 1 = 5, and 980 gives 0 + 1 = 1.
                baseDialogHolder?.setOKButtonDesc("确定（剩余${millisUntilFinished / 1000 + 1L}秒）", "")
            }

            override fun onFinish() {
                // On timeout, the dialog is dismissed before the kick runs.
                baseDialogHolder?.dismiss()
                onHandleKickForYD()
            }
        }.start()
    }

    /**
     * Shared by the timeout and button paths. It sends the event, clears the counters, stops
     * reports, then logs out through the login service if one is available.
     */
    private fun onHandleKickForYD() {
        sendEvent(YD_KICK_LOGOUT, YD_KICK_LOGOUT)
        reportErrorCount = 0
        shortReportSuccessCount = 0
        reportTimer?.cancel()
        reportTimer = null
        Log.d("SDKConfigure", "reportYD reportTimer stop!!!")
        SDKServiceUtil.getLoginService()?.logout()
    }

    /**
     * Sends nothing while isPureYD is set. Otherwise a non-empty message is sent under extra_info,
     * and a null or empty one sends the bare event.
     */
    private fun sendEvent(eventName: String, eventMessage: String? = null) {
        if (isPureYD) {
            Log.d("SDKConfigure", "sendEvent return,isPureYD!!!")
            return
        }
        if (!eventMessage.isNullOrEmpty()) {
            val params: MutableMap<String, String> = LinkedHashMap()
            params[EXTRA_INFO] = eventMessage
            StatisManager.setOnEvent(eventName, params)
        } else {
            StatisManager.setOnEvent(eventName)
        }
    }
}
