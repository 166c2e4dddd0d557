/*
 * Holds firstShow, quickRegStatus, switch and businessId; the Int flags default to 0 and
 * businessId to null.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class InitYiDunBean {
    /**
     * 是否首次显示
     */
    @JsonKey("firstShow")
    var firstShow: Int? = 0

    /**
     * 是否开启快速注册
     */
    var quickRegStatus: Int? = 0

    /**
     * 是否开启易盾校验
     */
    @JsonKey("switch")
    var switch: Int? = 0

    /**
     *业务id
     */
    @JsonKey("businessId")
    var businessId: String? = null

}
