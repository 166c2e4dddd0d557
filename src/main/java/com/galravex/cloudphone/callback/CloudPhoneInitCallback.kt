package com.galravex.cloudphone.callback

import com.galravex.cloudphone.bean.SDKLoginResultBean

/**
 * @description 初始化云手机回调
 *
 */
interface CloudPhoneInitCallback {
    /**
     * 初始化成功
     * @param loginResultBean : 登录成功对象
     */
    fun initSuccess(loginResultBean: SDKLoginResultBean?)

    /**
     * 进行支付
     * @param payment : 支付的地址
     */
    fun payment(payment: String?)

    /**
     * 初始化错误
     * @param code code错误码
     * @param msg msg错误描述
     */
    fun initError(code: Int, msg: String?)

}
