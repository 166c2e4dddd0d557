package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

/**
 * 更新
 */
class DownBean {
    /**
     * 版本编号
     */

    @JsonKey("versionCode")
    var versionCode: Int? = 0

    /**
     * 下载地址
     */
    @JsonKey("DownloadAddress")
    var DownloadAddress: String? = null
}
