/*
 * Carries one string, config_data from JSON, defaulting to empty.
 */
package com.galravex.security.bean

import com.urlhttp.annotation.JsonKey

/**
 * 易盾接口配置文件实体
 */
class YiDunConfigBean {

    @JsonKey("config_data")
    var configData: String? = ""

}
