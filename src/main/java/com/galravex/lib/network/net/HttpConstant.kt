package com.galravex.lib.network.net

/**
 * Values the SDK's requests carry (ids of the game, channel and user, privacy page overrides).
 * The start (GMSDKManager.init) sets the ids from the host's init parameters.
 */
object HttpConstant {
    /** Selects the DomainType of the server environment. */
    var SDK_DOMAIN: String = ""
    var SDK_APPID: String = ""
    var SDK_GAME_ID: String = ""
    var SDK_CHANNEL_ID: String = ""
    var SDK_PARAMS_SIGN: String = ""
    var CLIENT_ENV: String = ""
    var IMEI: String? = null
    var INVOICE_H5_URL: String? = null

    /** Privacy page overrides; "" falls back to DomainConfig's pages. */
    var SDK_USER_PRIVACY: String = ""
    var SDK_RESIGN_PRIVACY: String = ""
    var SDK_CHILDREN_PRIVACY: String = ""
    var SDK_SHARE_LIST: String = ""

    var SDK_IS_REGISTER: Boolean = false
    var SDK_LOGIN_USER_ID: String = ""
    var SDK_PACK_NAME: String? = null
    var SDK_SHA1Key: String = ""
    var SDK_PROMOTE_ID: String = ""
    var SWITCH: Int = 0
    var YIDUN_KEY: String? = ""
}
