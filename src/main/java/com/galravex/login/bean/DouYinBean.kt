package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

/**
 * 抖音上传服务
 */
class DouYinBean {
    /**
     * 渠道
     */
    @JsonKey("appChannel")
    var appChannel: String? = null

    /**
     * 名字
     */
    @JsonKey("appName")
    var appName: String? = null

    /***
     * 钥匙
     */
    @JsonKey("appKey")
    var appKey: String? = null

}
