/*
 * Points the pay postback request at the pay base URL from the current domain config.
 */
package app.pay.request

import com.galravex.lib.network.net.AbsBaseRequest

/**
 * 支付回调
 */
class PayPostbackRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return currentDomainConfig.baseURLPay
    }

    override fun setUrl(): String {
        return "/api/pay/postback"
    }
}
