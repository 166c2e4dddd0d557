/*
 * Coordinates the SDK's login flows as a process-wide singleton. It checks the login permission
 * and channel first, then routes to QuickLogin one-tap login, to PasswordLoginActivity, or to
 * AutoLoginActivity for a stored or clipboard token. The one-tap path ends in
 * callbackLoginSuccess, which sets login flags, notifies the registered ILoginCallback and
 * continues to the real-name or bind-phone steps. State is shared through the mutable fields here,
 * the HttpConstant globals and the "xqhy_sp_login" preferences. Init and autoLoginBy996Box copy
 * that file's "X-Token" into the request header, and logout removes it. Each callback is held as
 * one nullable reference, so it must be set before the flow that fires it; otherwise the call is
 * skipped.
 */
package com.galravex.login

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.Log
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.galravex.lib.GMSDKUtil
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.authentication.SecurityModuleInterface
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.db.login.PasswordLoginSql
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.StringFormatHelper
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.lib.util.log.GMLogUtils
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.bean.InitYiDunBean
import com.galravex.login.bean.LogBean
import com.galravex.login.bean.LoginBean
import com.galravex.login.callback.IChangeCallback
import com.galravex.login.callback.IClickAccountLogOffCallback
import com.galravex.login.callback.IExitGameRequestLogOffCallback
import com.galravex.login.callback.IIdentificationCallback
import com.galravex.login.callback.ILoginCallback
import com.galravex.login.callback.ILogoutCallback
import com.galravex.login.callback.RefreshTokenCallback
import com.galravex.login.callback.VerificationCallback
import com.galravex.login.view.AccountActivity
import com.galravex.login.view.AccountLogOffActivity
import com.galravex.login.view.AutoLoginActivity
import com.galravex.login.view.MoreActivity
import com.galravex.login.view.PasswordLoginActivity
import com.galravex.login.view.RealNameActivity
import com.galravex.login.view.SetNewPasswordActivity
import com.galravex.login.view.VerifitionActivity
import app.login.request.InitYidunRequest
import app.login.request.UserPlayRequest
import app.login.request.YidunLoginRequest
import app.login.session.SessionStore
import sdk.base.core.ui.helper.ExitHelper
import xqg.xqh.xqg.dialog.BasicDialogHolder
import sdk.login.ui.widget.floatview.LoadingHelper
import kotlin.jvm.JvmStatic

/**
 * sdk-登录模块管理器
 */
object SDKLoginManager {

    /**
     * 标识是否是盒子登录
     */
    var isBox = false
    private var AliAppKey: String = ""
    /**
     * Set by login and checkToken, so the last caller wins. callbackLoginSuccess and
     * callbackLoginDefeat report to whichever callback was stored last.
     */
    private var mLoginCallback: ILoginCallback? = null
    private var mChangeCallback: IChangeCallback? = null
    private var mVerCallback: VerificationCallback? = null //校验回调

    /**
     * Stored by refreshToken and read back through refreshTokenCallback.
     */
    private var mRefreshTokenCallback: RefreshTokenCallback? = null //刷新 token 回调
    /**
     * Only assigned in init when GMSDKUtil.USE_SECURITY_MODULE is true. Otherwise it stays null,
     * and getSMDeviceID returns null.
     */
    private var securityService: SecurityModuleInterface? = null
    /**
     * Set by addLogoutCallback and fired by logout only after local login state has been cleared.
     */
    private var mILogoutCallback: ILogoutCallback? = null
    /**
     * Set by setIdentificationCallback and invoked by callbackIdentificationSuccess.
     */
    private var mIIdentificationCallback: IIdentificationCallback? = null

    /**
     * Written by login only when the init response enables first-show one-tap login; it then holds
     * the same value as HttpConstant.YIDUN_KEY.
     */
    var yidunkey: String? = null //初始化易盾参数

    /**
     * Created by the public yiDunLogin and reused by the private overload and the log-off retry
     * dialog. While it is null, the safe calls in the private overload do nothing.
     */
    var quickLogin: QuickLogin? = null

    /**
     * Becomes true once a phone-number prefetch succeeds; nothing here sets it back to false.
     */
    @JvmField
    var prefetchResult = false

    private const val net_error = "网络错误，请检查网络连接"
    var isPlaying = false
    /**
     * Holds bind_phone from the last successful login and is exposed read-only as bindPhone.
     */
    var bind = 0
    /**
     * Backs logList, which hands out this same list typed as a read-only List.
     */
    private val mLogList = mutableListOf<LogBean>()

    /**
     * Copied from user_cancel on each login. A value of 1 makes the one-tap path show the log-off
     * confirmation dialog instead of finishing the login.
     */
    var accountLogOffing: Int? = 0 //判断账号是否注销
    var logOffCode = 0 //判断注销请求成功返回的code，
    val bindPhone: Int
        get() = bind

    val logList: List<LogBean>
        get() = mLogList

    val refreshTokenCallback: RefreshTokenCallback?
        get() = mRefreshTokenCallback

    var clickAccountLogOffCallback: IClickAccountLogOffCallback? = null

    var exitGameRequestLogOffCallback: IExitGameRequestLogOffCallback? = null

    /**
     * 获取剪切板登录码
     */
    var clipboardToken: String? = null

    /**
     * Treats any non-empty first clipboard item as a login token. The token is passed through
     * StringFormatHelper.compliantHeaderValue, saved as "X-Token", set as the request header and
     * as clipboardToken, and then checkToken opens AutoLoginActivity. Returns true when this path
     * is taken, so autoLogin skips its own checkToken; an empty or absent clip returns false.
     */
    private fun autoLoginBy996Box(activity: Activity, callback: ILoginCallback): Boolean {
        var autoLogin = false
        // primaryClip can be null, for example when the clipboard is empty; the safe calls below
        // turn that into "" and the method returns false.
        val clipData = (SDKContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip

        val item: ClipData.Item? = clipData?.getItemAt(0)
        val text = item?.text?.toString() ?: ""

        if (text.isNotEmpty()) {
            Log.d("GameSDKConstant", "true")
            val clipToken = StringFormatHelper.compliantHeaderValue(text)
            val tokenSp = SDKContextHolder.getContext().getSharedPreferences(
                "xqhy_sp_login",
                Context.MODE_PRIVATE
            )
            // The header is added inside the same edit block, before the synchronous commit, so
            // the stored token and the in-memory header are updated together.
            tokenSp.edit().apply {
                putString("X-Token", clipToken)
                HttpRequestHelper.addHeader("X-Token", clipToken)
                commit()
            }
            clipboardToken = clipToken
            // checkToken only starts an activity. By this point the token is already in
            // preferences, in the header and in clipboardToken.
            checkToken(activity, callback)
            // 清空剪切板，失败时忽略
            try {
                // Overwrites the clipboard with an empty plain-text clip so the same token is not
                // consumed again on the next autoLogin. Any exception here is swallowed, and the
                // call still counts as an auto login.
                val stringClipData = ClipData.newPlainText("data", "")
                val cmb = SDKContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(stringClipData)

            } catch (e: Exception) {

            }

            autoLogin = true
        } else {
            Log.d("GameSDKConstant", "false")

        }
        return autoLogin
    }

    /**
     * Restores the saved "X-Token" into the request header at startup, so requests carry it before
     * any login call. When nothing is stored, addHeader receives an empty string.
     */
    fun init(context: Context) {
        val tokenSp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val token = tokenSp.getString("X-Token", "")!!
        HttpRequestHelper.addHeader("X-Token", token)
        if (GMSDKUtil.USE_SECURITY_MODULE) {
            securityService = SDKServiceUtil.getSecurityService()
            securityService?.securityModuleInit(context)
        }
    }

    /**
     * 【登录】
     */
    fun login(activity: Activity, gameId: String, channelId: String, callback: ILoginCallback) {
        GMLogUtils.writeLog("call login")
        GMLogUtils.sdkLog("call login")
        if (!checkLoginAuthority(activity)) return
        // The channel id passed in must equal the preconfigured HttpConstant.SDK_CHANNEL_ID. On a
        // mismatch the callback's loginDefeat is called directly, and neither the game id nor the
        // callback is stored.
        if (HttpConstant.SDK_CHANNEL_ID != channelId) {
            callback.loginDefeat(LoginConstants.LOGIN_PARAMS_ERROR_CODE, LoginConstants.LOGIN_PARAMS_ERROR_MSG)
            Log.d("SDKConfigure", LoginConstants.LOGIN_PARAMS_ERROR_MSG)
            return
        }
        // Writing the channel id back changes nothing after the equality check. The game id,
        // however, replaces the global value that later requests read, such as the one-tap login
        // body.
        HttpConstant.SDK_GAME_ID = gameId
        HttpConstant.SDK_CHANNEL_ID = channelId
        // The callback is stored before the request is sent, so a later callbackLoginSuccess or
        // callbackLoginDefeat reaches it.
        mLoginCallback = callback
        // Asks the server whether one-tap login is enabled. A request failure or a missing payload
        // falls back to PasswordLoginActivity.
        val initYidunRequest = InitYidunRequest()
        initYidunRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<InitYiDunBean>>() {
            override fun onRequestDefeat(resultData: ResponseBean<*>?) {
                activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
            }

            override fun onRequestSuccess(resultData: ResponseBean<InitYiDunBean>?) {
                Log.e("GAMESDKCONTANT", "" + resultData?.getData()?.businessId)
                with(resultData?.getData()) {
                    if (this == null) {
                        activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
                    } else {
                        // The cases are tried in order. A switch other than 1, including null,
                        // goes to password login. Switch 1 with a non-empty businessId and
                        // firstShow 1 starts one-tap login with that id as the key. Anything else
                        // goes to password login, for example switch=1, businessId="b1",
                        // firstShow=0.
                        when {
                            this.switch != 1 -> {
                                //进行账号密码登录
                                activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
                            }
                            !this.businessId.isNullOrEmpty() && this.firstShow == 1 -> {
                                HttpConstant.YIDUN_KEY = this.businessId
                                yidunkey = this.businessId
                                // switch is 1 here because the first branch already caught every
                                // other value, including null, so the !! cannot throw.
                                HttpConstant.SWITCH = this.switch!!
                                Log.e("SDKLoginManager", "易盾参数:" + HttpConstant.YIDUN_KEY)
                                // YIDUN_KEY is set first because the public yiDunLogin checks that
                                // global, not its key argument, before initializing.
                                this.businessId?.let { yiDunLogin(activity, key = it) }
                            }

                            else -> {
                                Log.d("SDKConfigure", "当前无法优先进行一键登录")
                                activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
                            }
                        }
                    }
                }
            }
        })
        initYidunRequest.sendPostRequest()
    }

    /**
     * 易盾登录初始化
     */
    fun yiDunLogin(activity: Activity, key: String) {
        //易盾初始化
        if (HttpConstant.YIDUN_KEY != "") {
            Log.d("SDKLoginManager", "执行易盾初始化")
            // Fetches a QuickLogin instance for the given key and applies the UI config before
            // prefetching. The private overload is then called with is_cancel 0; the value 1 is
            // used only after the user confirms the log-off dialog.
            quickLogin = QuickLogin.getInstance(SDKContextHolder.getContext(), key)
            quickLogin?.setDebugMode(true)
            quickLogin?.setUnifyUiConfig(ExitHelper.buildUnifyUiConfig(SDKContextHolder.getContext()))
            //预取号（在需要登录的时，先调用这个方法获取手机号码）
            yiDunLogin(activity, 0)
        } else {
            // An empty YIDUN_KEY skips one-tap login entirely.
            activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
        }
    }

    /**
     * 一键登录
     */
    private fun yiDunLogin(activity: Activity, is_cancel: Int) {
        // Runs three asynchronous stages: prefetchMobileNumber, then onePass to obtain the two
        // tokens, then YidunLoginRequest to exchange them for a LoginBean. An error or cancel in
        // any stage opens PasswordLoginActivity as the fallback.
        if (!checkLoginAuthority(activity)) return
        quickLogin?.prefetchMobileNumber(object : QuickLoginPreMobileListener() {
            override fun onGetMobileNumberError(token: String?, msg: String?) {
                Log.d("SDKLoginManager", "获取易盾手机号码失败！$msg$token")
                // The toast wording depends on whether mobile data is enabled; both cases still
                // fall back to password login.
                if (GMNetworkUtils.isMobileEnableReflex(activity)) {
                    GMToastUtils.show("一键获取手机号失败，请选择其它登录方式")
                } else {
                    GMToastUtils.show("使用一键登录功能请先打开流量开关")
                }
                activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
            }

            override fun onGetMobileNumberSuccess(token: String?, mobileNumber: String?) {
                //如果获取到号码，则调用一键登录
                Log.d("SDKLoginManager", "onGetMobileNumberSuccess")
                prefetchResult = true
                quickLogin?.setUnifyUiConfig(ExitHelper.buildUnifyUiConfig(SDKContextHolder.getContext()))
                quickLogin?.onePass(object : QuickLoginTokenListener() {
                    override fun onCancelGetToken() {
                        super.onCancelGetToken()
                        GMToastUtils.show("取消登录")
                        activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
                    }

                    override fun onGetTokenError(token: String?, msg: String?) {
                        Log.d("SDKLoginManager", "onGetTokenError")
                        activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
                    }

                    override fun onGetTokenSuccess(yidunToken: String?, accessToken: String?) {
                        Log.d("SDKLoginManager", "onGetTokenSuccess")
                        if (null == yidunToken || null == accessToken) {
                        } else {
                            val yidunLoginRequest = YidunLoginRequest()
                            yidunLoginRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
                                override fun onRequestDefeat(bean: ResponseBean<*>?) {
                                    Log.d("SDKLoginManager", "一键登录失败" + bean?.getMsg() + bean?.getCode())
                                    GMToastUtils.show("" + bean?.getMsg())
                                    // The one-tap screen is closed before the password screen
                                    // opens, so the user is not left on the one-tap page.
                                    quickLogin?.quitActivity()
                                    activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))
                                }

                                override fun onRequestSuccess(resultData: ResponseBean<LoginBean>?) {
                                    if (resultData != null) {
                                        if (resultData.getData() != null) {
                                            // user_cancel 1 means the account is in the log-off
                                            // state. Null or any other value continues as a normal
                                            // login.
                                            accountLogOffing = resultData.getData()!!.user_cancel
                                            if (accountLogOffing == null || accountLogOffing != 1) {
                                                GMToastUtils.show("登录成功")
                                                resultData.getData()!!.open_chat_service
                                                // Session info is persisted before the success
                                                // callback runs, and the one-tap screen is closed
                                                // only after that callback.
                                                SessionStore.saveLoginInfo(
                                                    resultData.getData()!!.uid, resultData.getData()!!.token,
                                                    resultData.getData()!!.userName, resultData.getData()!!.mobile,
                                                    resultData.getData()!!.ageStatus, resultData.getData()!!.chat_service
                                                )
                                                callbackLoginSuccess(resultData.getData()!!)
                                                quickLogin?.quitActivity()
                                            } else {
                                                // In the log-off case the one-tap screen stays open
                                                // and the confirmation dialog is shown on top of it.
                                                val content: String = activity.getString(ProxyUtils.getString(activity, "str_account_logOffIng_desc"))
                                                showLogOffDialogForYiDun(activity, content)
                                            }

                                        } else activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))

                                    } else {
                                        activity.startActivity(Intent(activity, PasswordLoginActivity::class.java))

                                    }
                                }
                            })
                            // is_cancel in the body lets the same request serve both a first
                            // attempt (0) and the retry after the log-off confirmation (1). The
                            // game and channel ids come from the globals set in login.
                            yidunLoginRequest.sendPostRequest(
                                mutableMapOf(
                                    "game_id" to HttpConstant.SDK_GAME_ID,
                                    "appid" to HttpConstant.SDK_APPID,
                                    "yidun_token" to yidunToken,
                                    "access_token" to accessToken,
                                    "is_cancel" to is_cancel,
                                    "gameIdForLogin" to HttpConstant.SDK_GAME_ID,
                                    "channelIdForLogin" to HttpConstant.SDK_CHANNEL_ID,
                                    "sdkParamsSign" to HttpConstant.SDK_PARAMS_SIGN,
                                    "_client_env" to HttpConstant.CLIENT_ENV,
                                )
                            )
                        }
                    }
                })
            }
        })
    }

    /**
     * 一键登录-帐号注销
     */
    internal fun showLogOffDialogForYiDun(activity: Activity, msgStr: String) {
        // Confirming reruns the private one-tap flow with is_cancel 1 on the existing quickLogin
        // instance. Dismissing the dialog does nothing further.
        val dialog = BasicDialogHolder(activity)
        dialog.callback = object : BasicDialogHolder.BasicDialogCallback {
            override fun onHandleCallback(isOkBtn: Boolean) {
                if (isOkBtn) {
                    yiDunLogin(activity, 1)
                }
            }
        }
        dialog.show(msgStr)
    }

    // 当前打开的更多页面
    internal var currentMoreActivity: MoreActivity? = null
    fun checkAccountLogOff() {
        // Forwards only to a MoreActivity that is still alive. A null, finishing or destroyed
        // currentMoreActivity makes this a no-op.
        if (currentMoreActivity != null && currentMoreActivity?.isDestroyed != true && currentMoreActivity?.isFinishing != true) {
            currentMoreActivity?.checkAccountLogOff()
        }
    }

    /**
     * 【自动登录】
     */
    @JvmStatic
    fun autoLogin(activity: Activity, gameId: String, channelId: String, callback: ILoginCallback) {
        GMLogUtils.writeLog("call autoLogin")
        GMLogUtils.sdkLog("call autoLogin")

        if (!checkLoginAuthority(activity)) return
        if (HttpConstant.SDK_CHANNEL_ID != channelId) {
            callback.loginDefeat(LoginConstants.LOGIN_PARAMS_ERROR_CODE, LoginConstants.LOGIN_PARAMS_ERROR_MSG)
            Log.d("SDKConfigure", LoginConstants.LOGIN_PARAMS_ERROR_MSG)
            return
        }
        HttpConstant.SDK_GAME_ID = gameId
        HttpConstant.SDK_CHANNEL_ID = channelId

        // The clipboard token takes priority. Only when the clipboard yields nothing does
        // checkToken open AutoLoginActivity directly.
        if (autoLoginBy996Box(activity, callback)) {
        } else {
            Log.d("GameSdkManager", "自动登录")
            checkToken(activity, callback)
        }
    }

    /**
     * 检测登录权限
     */
    private fun checkLoginAuthority(activity: Activity): Boolean {
        // LoginConstants.USE_LOGIN must be exactly 1. Any other value blocks every entry point
        // that calls this check and shows the net_error toast instead.
        if (LoginConstants.USE_LOGIN != 1) {
            GMToastUtils.show(net_error)
            Log.e("SDKLoginManager", "暂无登录使用权限")
            return false
        }
        return true
    }

    /**
     * Checked again because autoLoginBy996Box reaches this method without its own check. The
     * callback is stored before AutoLoginActivity opens and replaces any earlier login callback.
     */
    private fun checkToken(activity: Activity, callback: ILoginCallback) {
        if (!checkLoginAuthority(activity)) return
        mLoginCallback = callback
        activity.startActivity(Intent(activity, AutoLoginActivity::class.java))
    }

    fun isBoxLogin(): Boolean {
        Log.d("isBoxLogin", "isBoxLogin:$isBox")
        return isBox
    }

    /**
     * 【登出】
     */
    fun logout() {
        //清已保存数据
        val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        // Clears every key in xqhy_sp_login, including X-Token, xqhy_uid and username, and then
        // removes the header. Later requests therefore no longer send the old token.
        sp.edit().apply {
            clear()
            commit()
        }

        //清理请求头
        HttpRequestHelper.removeHeader("X-Token")

        //设置已掉线
        LoginConstants.isLogin = false
        // Both login flags are reset before the logout callback runs, so the callback sees a
        // logged-out state.
        HttpConstant.SDK_IS_REGISTER = false
        //回调接口
        mILogoutCallback?.logout()

        //清理 loading dialog
        LoadingHelper.getInstance().isShowing()
        // The loading dialog is dismissed before BaseActivity.clearAllActivity finishes the
        // screens.
        LoadingHelper.getInstance().dismiss()

        //清理 Activity
        BaseActivity.clearAllActivity()
    }

    /**
     * 【GAME】游戏内点击切换账号
     */
    fun gameAccount(context: Activity) {
        if (!checkLoginAuthority(context)) return
        context.startActivity(Intent(context, AccountActivity::class.java))
    }

    /**
     * 【更换手机号】
     */
    fun callbackChangeSuccess(data: ChangePhoneBean) {
        // Notifies the change callback first, then persists uid and username into xqhy_sp_login
        // only when each is non-null. Finally it opens VerifitionActivity from the application
        // context with the new mobile number.
        mChangeCallback?.changeSuccess(data)
        data.uid?.let {
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).edit().apply {
                putString("xqhy_uid", it)
                commit()
            }
        }

        data.username?.let {
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                .edit()
                .apply {
                    putString("username", it)
                    commit()
                }
        }

        val intent = Intent(SDKContextHolder.getContext(), VerifitionActivity::class.java)
        intent.putExtra("mobile", data.mobile)
        SDKContextHolder.getContext().startActivity(intent)
    }

    fun callbackChangeError(code: Int, key: String) {
        mChangeCallback?.changeError(code, key)
        // Only codes 20001 and 20031 get a toast here; any other code reaches only the change
        // callback.
        if (20001 == code) GMToastUtils.show("用户不存在") else if (20031 == code) GMToastUtils.show("当前账户未绑定手机号，请联系客服")
    }

    /**
     * 【登录信息】回调
     */
    fun callbackLoginSuccess(data: LoginBean) {
        // Either isReigster == 1 or is_first_login == true marks the session as a registration.
        // Neither condition clears an earlier true value.
        if (data.isReigster == 1) HttpConstant.SDK_IS_REGISTER = true
        if (data.is_first_login == true) HttpConstant.SDK_IS_REGISTER = true
        accountLogOffing = data.user_cancel
        Log.d("SDKConfigure", "SDKLoginManager.isBox：$isBox")
        LoginConstants.isLogin = true
        mLoginCallback?.loginSuccess(data)
        bind = data.bind_phone!!
        Log.d("SDKLoginManager", "callbackLoginSuccess: " + data.is_first_login)
        if (data.is_first_login == true) {
            Log.d("ZXSKConfig", "__register")
        }
        // ageStatus 0 sends the user to RealNameActivity with the LoginBean as an extra;
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context.
        // Any other ageStatus runs the bind-phone prompt and the stored-account login instead.
        if (data.ageStatus == 0) {
            //未实名认证，进入实名认证页面
            GMToastUtils.show(
                SDKContextHolder.getContext().getString(
                    ProxyUtils.getString(
                        SDKContextHolder.getContext(),
                        "your_is_not_real_name"
                    )
                )
            )
            val intent = Intent(SDKContextHolder.getContext(), RealNameActivity::class.java)
            intent.putExtra("data", data)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            SDKContextHolder.getContext().startActivity(intent)
        } else {

            // The bind prompt appears only when bind_phone is 1 and mobile is exactly the empty
            // string; a null mobile does not trigger it.
            if (data.bind_phone == 1 && data.mobile == "") {
                ExitHelper.showBindPhone(SDKContextHolder.getContext())
            }
            // The remembered account name is read from sp_account, and its password is found in
            // PasswordLoginSql by exact account match. With no match, or with no remembered
            // account, an empty password is passed.
            val account = SDKContextHolder.getContext()
                .getSharedPreferences(
                    "sp_account",
                    Context.MODE_PRIVATE
                )
                .getString("account", "")!!
            // sp_account keeps no password: the saved accounts list holds the remembered one
            ExitHelper.loginByStoredAccount(
                SDKContextHolder.getContext(),
                PasswordLoginSql.query().firstOrNull { it.account == account }?.password ?: "", account
            )
        }

    }

    /**
     * 【登录信息】回调
     */
    fun callbackLoginDefeat(code: Int, msg: String) {
        mLoginCallback?.loginDefeat(code, msg)
    }

    /**
     * 【登出】回调
     */
    fun addLogoutCallback(callback: ILogoutCallback) {
        mILogoutCallback = callback
    }


    /**
     *    提供校验验证码并设置新密码功能  重置密码
     */
    fun callbackSetSuccess(code: Int, tmpToken: String) {
        // The game is told the verification code first. SetNewPasswordActivity then receives
        // tmpToken as the "tmpToken" extra.
        mVerCallback?.verificationSuccess(code)
        val intent = Intent(SDKContextHolder.getContext(), SetNewPasswordActivity::class.java)
        intent.putExtra("tmpToken", tmpToken)
        SDKContextHolder.getContext().startActivity(intent)
    }


    /**
     * 获取安全模块的设备标识
     */
    internal fun getSMDeviceID(): String? {
        // Returns null whenever init did not create the security service.
        return securityService?.getSMDeviceId()
    }

    /**
     * 设置实名认证回调
     */
    fun setIdentificationCallback(callback: IIdentificationCallback) {
        mIIdentificationCallback = callback
    }

    /**
     * 打开账号注销页面
     */
    fun startAccountLogOff(activity: Activity) {
        if (!checkLoginAuthority(activity)) return
        activity.startActivity(Intent(activity, AccountLogOffActivity::class.java))
    }

    /**
     * 实名认证成功回调
     */
    fun callbackIdentificationSuccess(ageStatus: Int) {
        mIIdentificationCallback?.identificationSuccess(ageStatus)
    }

    /**
     * 打开实名认证页面
     */
    fun openIdentification(activity: Activity) {
        // Unlike gameAccount and startAccountLogOff, this opens the page without checking
        // USE_LOGIN.
        activity.startActivity(Intent(activity, RealNameActivity::class.java))
    }

    /**
     * 设置刷新 token 回调
     */
    fun refreshToken(callback: RefreshTokenCallback) {
        mRefreshTokenCallback = callback
    }

    /**
     * 更新游戏ID
     */
    fun updateGameId(gameId: String) {
        // The global game id is replaced before the request is built, so both the body and the
        // success log use the new value. uid and username are read from xqhy_sp_login, so after
        // logout they are sent as empty strings. The same username fills both user_account and
        // user_nickname, and the result is only logged.
        HttpConstant.SDK_GAME_ID = gameId
        val request = UserPlayRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<*>>() {
            override fun onRequestDefeat(resultData: ResponseBean<*>?) {
                if (resultData != null) {
                    Log.d("LoginModelGame", "请求失败！" + resultData.getMsg())
                }
            }

            override fun onRequestSuccess(resultData: ResponseBean<*>?) {
                if (resultData != null) {
                    Log.d("LoginModelGame", resultData.getMsg() + "gameID:" + HttpConstant.SDK_GAME_ID + "promote_id:" + HttpConstant.SDK_PROMOTE_ID)
                }
            }
        })
        request.sendPostRequest(
            mutableMapOf(
                "user_id" to SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_uid", "")!!,
                "user_account" to SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("username", "")!!,
                "user_nickname" to SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("username", "")!!,
                "game_id" to HttpConstant.SDK_GAME_ID,
                "promote_id" to HttpConstant.SDK_PROMOTE_ID
            )
        )
    }

}
