/*
 * Holds the fields of a login response, each mapped from its JSON key by @JsonKey. It is
 * Serializable, so the whole object can be passed or stored as one unit. ILoginCallback,
 * RefreshTokenCallback and the login and bind-phone listeners all deliver it.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey
import java.io.Serializable

/**
 *
 * 登录Bean
 */
class LoginBean : Serializable {

    @JsonKey("uid")
    var uid: String? = null

    @JsonKey("token")
    var token: String? = null

    @JsonKey("username")
    var userName: String? = null

    /**
     * Uses key "mobile", separate from uPhone, which reads key "uphone".
     */
    @JsonKey("mobile")
    var mobile: String? = null

    /**
     * user_auth : 认证信息查询地址
     *
     */
    @JsonKey("user_auth")
    var userAuth: String? = null

    /**
     * 登录类型
     */
    @JsonKey("type")
    var type: Int = 1

    @JsonKey("uphone")
    var uPhone: String? = null


    /**
     * 未成年人状态
     */
    @JsonKey("age_status")
    var ageStatus: Int? = 0

    /**
     * 首次登录为 true
     */
    @JsonKey("is_first_login")
    var is_first_login: Boolean? = false

    /**
     * 第一次注册
     */
    @JsonKey("is_first_reg")
    var is_first_reg: Boolean? = false

    /**
     * 是否绑定手机号
     */
    @JsonKey("bind_phone")
    var bind_phone: Int? = 0

    /**
     * A second token, read from key "utoken", separate from token; UTokenBean uses the same key.
     */
    @JsonKey("utoken")
    var uToken: String? = null

    /**
     * 是否注册
     */
    var isReigster = 0

    /**
     * 账号注销状态
     */
    @JsonKey("user_cancel")
    var user_cancel: Int? = 0

    //客服开关以及客服链接
    @JsonKey("open_chat_service")
    var open_chat_service: Int = 0


    /**
     * Link that goes with the open_chat_service switch above.
     */
    @JsonKey("chat_service")
    var chat_service: String? = null


}
