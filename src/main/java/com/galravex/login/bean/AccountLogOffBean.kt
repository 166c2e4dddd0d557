package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

/**
 * 账号注销
 */
class AccountLogOffBean {
    /**
     * 上
     */
    @JsonKey("top")
    var top: String = ""

    /**
     * 中
     */
    @JsonKey("mid")
    var mid: String = ""

    /**
     * 下
     */
    @JsonKey("down")
    var down: String = ""

    /**
     * 注销日期
     */
    @JsonKey("cancel_time")
    var logOffDate: String = ""
}
