package com.galravex.cloudphone.bean

/**
 * Description This is RequestParamsBean
 *
 */
class RequestParamsBean {
    /**
     * 键
     */
    var paramsKey: String? = ""

    /**
     * 值
     */
    var paramsValue: String? = ""

}
