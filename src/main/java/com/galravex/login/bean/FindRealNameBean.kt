/*
 * Maps a JSON response whose code, time, data and msg fields sit beside is_login and is_message,
 * which are read into islogin and ismessage; the Int fields default to 0.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class FindRealNameBean {

    /**
     * 是否绑定
     */
    @JsonKey("code")
    var code: Int? = 0

    /**
     * 时间
     */
    @JsonKey("time")
    var time: String? = null

    /**
     * data
     */
    @JsonKey("data")
    var data: String? = null

    /**
     * msg
     */
    @JsonKey("msg")
    var msg: String? = null

    /**
     * 是否开启选择登录
     */
    @JsonKey("is_login")
    var islogin: Int? = 0

    /**
     * 是否开启服务协议
     */
    @JsonKey("is_message")
    var ismessage: Int? = 0
}
