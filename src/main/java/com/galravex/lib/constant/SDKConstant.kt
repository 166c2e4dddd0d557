package com.galravex.lib.constant

import com.galravex.lib.bean.AccessAppInfo

/**
 * SDK-wide values set by the start and read by the modules.
 */
object SDKConstant {
    /** The app id of the host's own string resources (GMSDKUtil.getDefaultInitParams). */
    var DEFAULT_APP_ID = ""

    /** The app id the SDK works for; the start sets it. */
    @get:JvmName("mainAppIdValue")
    var MAIN_APP_ID = ""

    fun getMAIN_APP_ID(): String = MAIN_APP_ID

    var IS_INIT_LOGIN = false
    var USER_AGENT = ""
    var gameCustomerServiceCurrentPortrait = false
    var isDebug = false
    var OAID_ERROR = ""

    /** The app the SDK runs in (e.g. a 996 box); null for an ordinary game. */
    private var accessAppInfo: AccessAppInfo? = null

    fun getAccessAppInfo(): AccessAppInfo? = accessAppInfo

    fun setAccessAppInfo(info: AccessAppInfo?) {
        accessAppInfo = info
    }

    /** Test environment: follows the debug switch. */
    fun isTesting(): Boolean = isDebug
}
