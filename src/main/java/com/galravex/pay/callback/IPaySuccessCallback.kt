package com.galravex.pay.callback

/**
 * 支付结果异步回调接口
 */
interface IPaySuccessCallback {

    /**
     *  支付结果成功
     *  order: 完整的支付订单
     *  payType: 不同支付方式，情况不一样
     *  ext：拓展字段,根据不同支付情况进行解析
     */
    fun orderResultSuccess(order: String, payType: Int, ext: String)

    /** 支付结果失败 */
    fun orderResultError(msg: String)

    /** 请求支付成功 */
    fun payResultSuccess(payType: Int, order: String)

    /** 请求支付失败 */
    fun payResultError(msg: String)

}
