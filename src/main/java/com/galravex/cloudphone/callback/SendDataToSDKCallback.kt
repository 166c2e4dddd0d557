package com.galravex.cloudphone.callback

/**
 * 发送数据到sdk回调
 */
interface SendDataToSDKCallback {
    /**
     * 请求成功
     * @param jsonStr : 数据
     */
    fun onSuccess(jsonStr: String?)

    /**
     * 请求失败
     * @param code : 错误码
     * @param msg : 详细信息
     */
    fun onError(code: Int, msg: String?)
}
