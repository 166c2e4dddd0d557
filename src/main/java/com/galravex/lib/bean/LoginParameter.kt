package com.galravex.lib.bean

/**
 * 登录 需要 参数
 * @property appId String
 * @property signKey String
 * @property channel String
 * @property sdkSign String
 * @constructor
 */
class LoginParameter(
        var appId: String = "",
        var signKey: String = "",
        var channel: String = "",
        var sdkSign : String = ""
)
