/*
 * Shows a spinning loading image on launch and picks a sign-in path. Offline goes straight to
 * PasswordLoginActivity. A stored X-Token is checked with the server, and a valid one completes
 * login here. With no token, or after a rejected one, the server is asked whether one-click login
 * applies; if it does, QuickLogin prefetches the number, runs onePass and exchanges its tokens
 * with the server. Every failure or cancel ends on PasswordLoginActivity, and state between steps
 * lives in the SDKLoginManager and HttpConstant statics.
 */
package com.galravex.login.view

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.LoginConstants
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.InitYiDunBean
import com.galravex.login.bean.LoginBean

import app.login.presenter.BoxTokenSaver
import app.login.request.CheckTokenRequest
import app.login.request.InitYidunRequest
import app.login.request.YidunLoginRequest
import app.login.session.SessionStore
import sdk.base.core.ui.helper.ExitHelper
import xqg.xqh.xqg.dialog.BasicDialogHolder

/**
 * 欢迎界面Activity
 */
class AutoLoginActivity : BaseActivity() {
    val TAG = "AutoLoginActivity"
    /**
     * Both views are set in onCreate before refreshToken runs; the login callbacks later stop this
     * image's animation.
     */
    private lateinit var mIvLoading: ImageView
    private lateinit var mLoadAnim: Animation

    /**
     * Asks the server for the one-click config and reads the reply. For example, switch 1,
     * firstShow 1 and a non-empty businessId lead to initYiDun; switch 1 with firstShow 0 leads to
     * the password page, as do a null payload or any switch other than 1.
     */
    private fun checkOneClickLogin() {
        val initYidunRequest = InitYidunRequest()
        initYidunRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<InitYiDunBean?>>() {

            override fun onRequestSuccess(data: ResponseBean<InitYiDunBean?>?) {
                Log.e("GAMESDKCONTANT", "" + data?.data?.businessId)
                if (data?.data == null) {
                    gotoLoginPage()
                } else {
                    // A null switch fails this check the same way as a value other than 1, so both
                    // fall through to the password page.
                    if (data.data!!.switch != null && data.data!!.switch == 1) {
                        if (!data.data!!.businessId.isNullOrEmpty() && data.data!!.firstShow != null && data.data!!.firstShow == 1) {
                            // The business id and switch are written into HttpConstant statics
                            // before QuickLogin is set up, so they outlast this screen.
                            HttpConstant.YIDUN_KEY = data.data!!.businessId
                            HttpConstant.SWITCH = data.data!!.switch!!
                            Log.d("SDKConfigure", "易盾参数:" + HttpConstant.YIDUN_KEY)
                            // The null and empty check above already passed, so let always runs
                            // here.
                            data.data!!.businessId?.let { initYiDun(it) }
                        } else {
                            Log.d("SDKConfigure", "当前无法优先进行一键登录")
                            gotoLoginPage()
                        }
                    } else {
                        gotoLoginPage()
                    }
                }
            }

            // A failed config request also goes to the password page, so the loading screen is
            // left behind.
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                gotoLoginPage()
            }
        })
        initYidunRequest.sendPostRequest()
    }


    /**
     * 不能一键登录，跳到正常登录页面
     */
    fun gotoLoginPage() {
        // Starting the password screen and then finishing removes this screen from the task, so
        // Back there does not land here.
        val intent = Intent(this@AutoLoginActivity, PasswordLoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Created lazily by showLogOffDialog and reused on later calls, so its callback is attached
     * once.
     */
    var basicDialogHolder: BasicDialogHolder? = null

    /**
     * 初始化易盾
     */
    private fun initYiDun(yidunId: String) {
        Log.d("TAG", "执行易盾初始化")
        SDKLoginManager.quickLogin = QuickLogin.getInstance(
                this@AutoLoginActivity,
                yidunId
        )
        if (SDKLoginManager.quickLogin != null) {
            SDKLoginManager.quickLogin!!.setDebugMode(true)
        }
        SDKLoginManager.quickLogin?.setUnifyUiConfig(ExitHelper.buildUnifyUiConfig(this))
        // Zero marks a normal attempt; the log-off dialog's OK button calls yiDunLogin again with
        // 1, and the value is sent as is_cancel.
        yiDunLogin(0)
    }

    /**
     * 刷新token
     */
    private fun refreshToken() {
        //没网跳转到登陆页面
        if (!GMNetworkUtils.isNetworkConnected(this)) {
            // With no network the token is not checked and one-click is not tried.
            startActivity(Intent(this, PasswordLoginActivity::class.java))
            finish()
        } else {
            //获取本地缓存的token进行校验
            val xTokenSP: SharedPreferences = SDKContextHolder.getContext()
                .getSharedPreferences(
                    "xqhy_sp_login",
                    Context.MODE_PRIVATE
                )
            // A missing key yields the default value, which the isEmpty check below treats as
            // having no token.
            val token = xTokenSP.getString("X-Token", "")!!

            //无效直接进行一键登录校验
            if (TextUtils.isEmpty(token)) {
                // The spinner stops before the config request, so it does not turn while the
                // one-click check runs.
                mIvLoading.clearAnimation()
                checkOneClickLogin()
            } else {
                //有效直接进行刷新
                val checkTokenRequest = CheckTokenRequest()
                // The body sends the stored uid and the HttpConstant game, channel, sign and
                // client-env values; LinkedHashMap keeps them in insertion order.
                val map = LinkedHashMap<String, Any>()
                val sharedPreferences = SDKContextHolder.getContext()
                        .getSharedPreferences(
                                "xqhy_sp_login",
                                Context.MODE_PRIVATE
                        )
                val uid = sharedPreferences.getString("xqhy_uid", "")!!
                map["uid"] = uid
                map["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
                map["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
                map["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
                map["_client_env"] = HttpConstant.CLIENT_ENV
                Log.d("SDKConfigure", "本地" + uid)
                checkTokenRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean?>?>() {

                    override fun onRequestSuccess(data: ResponseBean<LoginBean?>?) {
                        if (data != null) {
                            // If the verified token matches SDKLoginManager.clipboardToken, that
                            // token is consumed (set to null) and isBox is set to true.
                            if (SDKLoginManager.clipboardToken!=null&&SDKLoginManager.clipboardToken.equals(data.data!!.token)) {
                                SDKLoginManager.clipboardToken = null
                                SDKLoginManager.isBox = true
                            }
                                GMToastUtils.show("登录成功")
                            //关闭当前加载动画
                            mIvLoading.clearAnimation()
                            // The session is saved before the success callback, so listeners of
                            // callbackLoginSuccess run after SessionStore already holds this
                            // login.
                            SessionStore.saveLoginInfo(data.data!!.uid, data.data!!.token,
                                    data.data!!.userName, data.data!!.mobile, data.data!!.ageStatus,data.data!!.chat_service
                                )
                            //直接回调数据
                            SDKLoginManager.callbackLoginSuccess(data.data!!)
                            BoxTokenSaver().saveBoxToken("${data.data!!.userName}")
                            finish()
                        }
                    }

                    // For a rejected token, every key in the login prefs file is cleared,
                    // including the uid. The X-Token header is dropped, and then the flow falls
                    // back to the one-click check.
                    override fun onRequestDefeat(data: ResponseBean<*>?) {
                        mIvLoading.clearAnimation()
                        val sharedPreferences = SDKContextHolder.getContext()
                                .getSharedPreferences(
                                        "xqhy_sp_login",
                                        Context.MODE_PRIVATE
                                )
                        (sharedPreferences.edit()).clear().commit()
                        // Removing the header keeps later requests from sending the rejected
                        // token.
                        HttpRequestHelper.removeHeader("X-Token")
                        checkOneClickLogin()
                    }
                })
                checkTokenRequest.sendPostRequest(map)
            }
        }
    }

    /**
     * Runs in two stages: prefetchMobileNumber, then onePass, then a server login with the two
     * tokens from onePass. The isCancel argument reaches the server unchanged as is_cancel.
     */
    private fun yiDunLogin(isCancel: Int) {
        SDKLoginManager.quickLogin?.prefetchMobileNumber(object : QuickLoginPreMobileListener() {
            override fun onGetMobileNumberError(token: String, msg: String) {
                Log.d(TAG, "获取易盾手机号码失败！" + msg + token)
                Log.d(TAG, GMNetworkUtils.getNetworkType(this@AutoLoginActivity).toString())
                // The toast depends on whether GMNetworkUtils reports mobile data as enabled; both
                // cases then go to the password page.
                if(!GMNetworkUtils.isMobileEnableReflex(this@AutoLoginActivity)){
                    GMToastUtils.show("使用一键登录功能请先打开流量开关")
                }else{
                    GMToastUtils.show("一键获取手机号失败，请选择其它登录方式")
                }
                gotoLoginPage()
            }

            override fun onGetMobileNumberSuccess(token: String, mobileNumber: String) {
                Log.d("TAG", "onGetMobileNumberSuccess")
                // The UI config is applied again right before onePass, with this activity as its
                // context.
                SDKLoginManager.quickLogin?.setUnifyUiConfig(ExitHelper.buildUnifyUiConfig(this@AutoLoginActivity))
                // This screen stays under onePass's own UI until the login ends: the callbacks below
                // use it for toasts, the login page and the log-off dialog.
                SDKLoginManager.quickLogin?.onePass(object : QuickLoginTokenListener() {
                    override fun onGetTokenError(token: String?, msg: String?) {
                        Log.d(TAG, "onGetTokenError")
                        GMToastUtils.show("一键登录onGetTokenError")
                        gotoLoginPage()
                    }

                    override fun onGetTokenSuccess(yidunToken: String?, accessToken: String?) {
                        Log.d(TAG, "onGetTokenSuccess")
                        // Both tokens are needed to build the server login request.
                        if (yidunToken != null && accessToken != null) {
                            val yidunLoginRequest = YidunLoginRequest()
                            yidunLoginRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean?>?>() {
                                override fun onRequestSuccess(data: ResponseBean<LoginBean?>?) {
                                    if (data != null && data.data != null) {
                                        // The server's user_cancel flag is kept in
                                        // SDKLoginManager. A value of 1 shows the log-off dialog
                                        // instead of completing login, and in that branch the
                                        // onePass UI is not closed.
                                        SDKLoginManager.accountLogOffing = data.data?.user_cancel
                                        if (SDKLoginManager.accountLogOffing == 1) {
                                            // The message is looked up by resource name through
                                            // ProxyUtils and then resolved with getString.
                                            showLogOffDialog(this@AutoLoginActivity.getString(
                                                ProxyUtils.getString(
                                                    this@AutoLoginActivity,
                                                    "str_account_logOffIng_desc"
                                                )
                                            ))
                                        } else {
                                            GMToastUtils.show("登录成功")
                                            // The session is saved before the success callback,
                                            // matching the token-refresh path.
                                            SessionStore.saveLoginInfo(
                                                data.data!!.uid,
                                                data.data!!.token,
                                                data.data!!.userName,
                                                data.data!!.mobile,
                                                data.data!!.ageStatus,
                                                data.data!!.chat_service
                                                )
                                            SDKLoginManager.callbackLoginSuccess(data.data!!)
                                            // The onePass UI is closed before this activity
                                            // finishes.
                                            SDKLoginManager.quickLogin?.quitActivity()
                                            finish()
                                        }
                                    }
                                }

                                override fun onRequestDefeat(data: ResponseBean<*>?) {
                                    Log.d(TAG, "一键登录失败" + data?.msg + data?.code)

                                    GMToastUtils.show("${data?.msg}")
                                    // On a server failure the onePass UI is closed first, and the
                                    // server's msg is shown as the toast.
                                    SDKLoginManager.quickLogin?.quitActivity()
                                    gotoLoginPage()
                                }
                            })
                            // Combines the onePass tokens and is_cancel with the same game,
                            // channel, sign and client-env values that the token check sends.
                            val params = mutableMapOf(
                                "game_id" to HttpConstant.SDK_GAME_ID,
                                "appid" to HttpConstant.SDK_APPID,
                                "yidun_token" to yidunToken,
                                "access_token" to accessToken,
                                "is_cancel" to isCancel,
                                "gameIdForLogin" to HttpConstant.SDK_GAME_ID,
                                "channelIdForLogin" to HttpConstant.SDK_CHANNEL_ID,
                                "sdkParamsSign" to HttpConstant.SDK_PARAMS_SIGN,
                                "_client_env" to HttpConstant.CLIENT_ENV,
                                )
                            yidunLoginRequest.sendPostRequest(params)
                        }
                    }

                    // Cancelling the onePass screen also falls back to the password page.
                    override fun onCancelGetToken() {
                        super.onCancelGetToken()
                        GMToastUtils.show("取消登录")
                        gotoLoginPage()
                    }
                })
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout, the image view and the animation are resolved by resource name through
        // ProxyUtils, not through R constants.
        setContentView(ProxyUtils.getLayout(this, "activity_auto_login"))
        //设置动画view
        mIvLoading = findViewById(ProxyUtils.getControl(this, "iv_auto_login_progressbar"))
        //设置加载动画
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        // A linear interpolator gives the loading rotation a constant speed.
        mLoadAnim.interpolator = LinearInterpolator()
        // When USE_LOGIN is not 1, the screen closes before any animation or network call.
        if (LoginConstants.USE_LOGIN != 1) {
            GMToastUtils.show("权限不足")
            finish()
            return
        }
        // Posting to the view defers the animation and refreshToken until the view's message queue
        // runs the block, after onCreate returns.
        mIvLoading.post(Runnable {
            mIvLoading.startAnimation(mLoadAnim)
            refreshToken()
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back never reaches the Activity's default handling, so the user cannot leave this screen
        // with it; every other key takes the default handling.
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event)
    }

    /**
     * The OK button repeats the one-click flow with isCancel 1, sending is_cancel 1 to the server;
     * the other button goes to the password page.
     */
    fun showLogOffDialog(msgStr: String) {
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicDialogHolder(this)

            basicDialogHolder!!.callback = object : BasicDialogHolder.BasicDialogCallback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    if (isOkBtn) {
                        yiDunLogin(1)
                    } else {
                        gotoLoginPage()
                    }
                }
            }

        }
        if (basicDialogHolder != null) {
            basicDialogHolder!!.show(msgStr)
        }
    }
}
