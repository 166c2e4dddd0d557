/*
 * Entry point the game calls into: init sets up contexts, init parameters, request headers and any
 * built-in modules, and the lifecycle methods pass events on to the login module. The privacy and
 * permission flows each store the caller's callback in a shared field. Each then either opens a
 * dialog Activity or, when a stored flag already reads "1", calls the callback at once. The
 * onHandle methods lead back from those dialogs into the stored callbacks, so initPrivacy or
 * requestSDKPermission must run first or the handlers do nothing. init reads state that other SDK
 * objects fill, so the order of its steps matters.
 */
package com.galravex.lib

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.galravex.lib.authentication.LoginModuleClass
import com.galravex.lib.authentication.SDKServiceUtil
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.oaid.OaidHelper
import com.galravex.lib.privacy.PrivacyConstant
import com.galravex.lib.privacy.view.PermissionDialogActivity
import com.galravex.lib.privacy.view.PrivacyDialogActivity
import com.galravex.lib.util.GMAppUtil
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.lib.util.deviceutils.GMSPUtils
import com.galravex.lib.util.log.GMLogUtils

object GMSDKManager {

    /**
     * Set by initPrivacy and read by the privacy handlers; a later initPrivacy call replaces it.
     */
    var privacyCallback: PrivacyCallback? = null
    /**
     * Set by requestSDKPermission; onHandleAfterRequestPermission does nothing while it is null.
     */
    var permissionCallback: PermissionCallback? = null

    /** APM sampling used at start: tracker on, every request sampled, crash capture on. */
    private const val APM_TRACKER = 1
    private const val APM_NET_SAMPLE_RATE = 100
    private const val APM_CRASH = 1

    /**
     * The SDK start, called once by the game from its Activity: sets the SDK's contexts, loads the
     * init parameters from the host's app_id/app_key/channel_id strings, sets the request ids and
     * User-Agent, and starts the modules that are built in (a missing one is skipped).
     */
    fun init(activity: Activity) {
        // Both contexts must be set first, because getDefaultInitParams and setUserAgent read the
        // application context from SDKContextHolder, whose unset lateinit field throws.
        SDKContextHolder.setApplicationContext(activity.applicationContext)
        SDKContextHolder.setSDKContext(activity)
        GMSDKUtil.getDefaultInitParams()
        // Looks up the entry just stored under DEFAULT_APP_ID; if the resource strings could not
        // be read, no entry is found and the HttpConstant ids keep their earlier values.
        val params = GMSDKUtil.getInitParameter(SDKConstant.DEFAULT_APP_ID)
        if (params != null) {
            params.isMain = true
            SDKConstant.MAIN_APP_ID = params.appId
            HttpConstant.SDK_APPID = params.appId
            HttpConstant.SDK_SHA1Key = params.appKey
            HttpConstant.SDK_CHANNEL_ID = params.channel
        }
        HttpConstant.SDK_PACK_NAME = GMAppUtil.getAppName(activity)
        // Must be read before setUserAgent, which puts the network type into the User-Agent.
        DeviceInfoConstant.NETWORK_TYPE = GMNetworkUtils.getNetworkType(activity)
        GMSDKUtil.setUserAgent()
        // The flag records whether a security service is present in this build.
        GMSDKUtil.USE_SECURITY_MODULE = SDKServiceUtil.getSecurityService() != null
        // The APM module is pre-initialised and then started with the constants above; the whole
        // step is skipped when no APM service exists.
        SDKServiceUtil.getApmService()?.let {
            it.apmModulePreInit()
            it.apmModuleInit(activity.applicationContext, APM_TRACKER, APM_NET_SAMPLE_RATE, APM_CRASH)
        }
        OaidHelper.getInstance().getOaid(null)
        if (SDKServiceUtil.getLoginService() != null) {
            // the login module starts the security module itself
            LoginModuleClass.loginClass()
            LoginModuleClass.loginModuleInit(1)
        } else {
            // Without a login module, the security module is started here so it still runs.
            SDKServiceUtil.getSecurityService()?.securityModuleInit(activity)
        }
        SDKServiceUtil.getPayService()?.payModuleInit(activity.applicationContext, 1)
        // Set last, so inited reads true only once init has reached its end.
        GMSDKUtil.inited = true
        GMLogUtils.writeLog("init:" + SDKConstant.MAIN_APP_ID)
    }

    /** The game's Activity.onResume, forwarded to the modules. */
    fun onResume(activity: Activity) {
        SDKServiceUtil.getLoginService()?.onResume(activity)
    }

    /** The game's Activity.onPause, forwarded to the modules. */
    fun onPause() {
        SDKServiceUtil.getLoginService()?.onPause()
    }

    fun onHandleAfterRequestPermission() {
        Log.d("SDKConfigure", "权限请求结束")
        permissionCallback?.afterRequestPermission()
    }

    /**
     * 拒绝隐私协议后的操作
     */
    fun onHandlePrivacyRefuse() {
        Log.d("SDKConfigure", "隐私协议拒绝")
        privacyCallback?.refusePrivacy()
    }

    /**
     * 同意隐私协议后的操作
     */
    fun onHandlePrivacyAgree(context: Activity) {
        Log.d("SDKConfigure", "隐私协议同意")
        privacyCallback?.agreePrivacy()
    }

    /**
     * 初始化隐私协议
     */
    fun initPrivacy(context: Activity, callBack: PrivacyCallback) {
        privacyCallback = callBack
        // Any stored value other than "1", including no value, shows the dialog again; this object
        // never writes the privacy key itself.
        if ("1" != GMSPUtils.getInstance(context).getString(PrivacyConstant.SP_PRIVACY_KEY)) {
            //弹出隐私协议弹窗
            val intent = Intent(context, PrivacyDialogActivity::class.java)
            context.startActivity(intent)
        } else {
            privacyCallback?.agreePrivacy()
            GMLogUtils.writeLog("initPrivacy:agree")
            GMLogUtils.sdkLog("initPrivacy:agree")
        }
    }

    /**
     * 请求sdk中权限
     */
    fun requestSDKPermission(context: Activity, callBack: PermissionCallback) {
        GMLogUtils.writeLog("requestSDKPermission")
        GMLogUtils.sdkLog("requestSDKPermission")
        permissionCallback = callBack
        if ("1" != GMSPUtils.getInstance(context).getString(PrivacyConstant.SP_PERMISSION_KEY)) {
            // 显示请求权限背景页
            val intent = Intent(context, PermissionDialogActivity::class.java)
            context.startActivity(intent)
            // Zero animation ids turn off the transition, so the background page appears at once.
            context.overridePendingTransition(0, 0)
            // The flag is written as soon as the page opens, not when the request ends, so every
            // later call goes straight to the callback.
            GMSPUtils.getInstance(context).put(PrivacyConstant.SP_PERMISSION_KEY, "1")
        } else {
            //非第一次申请权限，则申请权限
            permissionCallback?.afterRequestPermission()
        }
    }

    interface PrivacyCallback {

        /**
         * 同意隐私协议
         */
        fun agreePrivacy()

        /**
         * 拒绝隐私协议
         */
        fun refusePrivacy()
    }

    interface PermissionCallback {

        /**
         * 请求权限之后操作
         */
        fun afterRequestPermission()
    }

}
