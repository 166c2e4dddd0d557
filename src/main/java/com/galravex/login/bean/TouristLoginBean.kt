/*
 * Holds a tourist login result with the same uid, token, username and mobile keys as LoginBean. It
 * adds a password, its type starts at 0 instead of 1, and bind_phone is a String rather than an
 * Int.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class TouristLoginBean {

    @JsonKey("uid")
    var uid: String? = null

    @JsonKey("token")
    var token: String? = null

    @JsonKey("username")
    var userName: String? = null

    @JsonKey("mobile")
    var mobile: String? = null


    /**
     * 登录类型
     */
    @JsonKey("type")
    var type: Int = 0

    @JsonKey("password")
    var password: String? = null

    /**
     * 是否绑定手机号
     */
    @JsonKey("bind_phone")
    var bind_phone: String? = null

}
