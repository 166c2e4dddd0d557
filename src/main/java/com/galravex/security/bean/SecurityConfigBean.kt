/*
 * Holds security settings sent by the server, each field filled from the JSON key named in its
 * JsonKey annotation; the switches default to 0 and the strings to empty, except saf_appid, which
 * defaults to null.
 */
package com.galravex.security.bean

import com.urlhttp.annotation.JsonKey

/**
 * 服务器下发的安全配置参数
 */
class SecurityConfigBean {

    @JsonKey("saf_appid")
    var saf_appid: String? = null

    /** 手游盾开关 */
    @JsonKey("switch")
    var `switch`: Int = 0

    /** 易盾开关 */
    @JsonKey("yidun_switch")
    var ydSwitch: Int = 0

    /** 易盾AppId */
    @JsonKey("yidun_appid")
    var ydAppId: String? = ""

    /** 易盾AppKey */
    @JsonKey("yidun_appkey")
    var ydAppKey: String? = ""

    @JsonKey("product_id")
    var productId: String? = ""

    @JsonKey("htp_business_id")
    var htpBusinessId: String? = ""

    @JsonKey("anti_cheat_business_id")
    var pCheatBusinessId: String? = ""

}
