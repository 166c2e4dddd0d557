/*
 * Maps the JSON keys uid, username, mobile and code onto nullable fields; the strings start null
 * and code starts at 0.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class ChangePhoneBean {
    /**
     * uid
     */
    @JsonKey("uid")
    var uid: String? = null

    /**
     * 用户名
     */
    @JsonKey("username")
    var username: String? = null

    /**
     * 手机号
     */
    @JsonKey("mobile")
    var mobile: String? = null

    /**
     * code
     */
    @JsonKey("code")
    var code: Int? = 0
}
