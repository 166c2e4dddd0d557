package com.galravex.lib.base.listener

/**
 * @Description: 公共CallBack
 */
interface CallBackListener<T> {
    /**
     * 统一返回结果 成功
     *
     * @param t 成功结果
     */
    fun onSuccess(t: T?)

    /**
     * 统一返回结果 失败
     *
     * @param code 错误码
     * @param msg  错误内容
     */
    fun onFailure(code: Int, msg: String)
}
