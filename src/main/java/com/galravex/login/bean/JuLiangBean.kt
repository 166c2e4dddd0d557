package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

//激活
class JuLiangBean {
    /**
     * 上报id
     */
    @JsonKey("repor_id")
    var repor_id: Int? = null

    /**
     * 时间
     */
    @JsonKey("times")
    var times: Long? = null

}
