/*
 * Points the request for available pay types at the pay base URL from the current domain config.
 */
package app.pay.request

import com.galravex.lib.network.net.AbsBaseRequest

/**
 * 支付类型
 */
class PayTypesRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        return currentDomainConfig.baseURLPay
    }

    override fun setUrl(): String {
        return "/api/pay/payTypes"
    }
}
