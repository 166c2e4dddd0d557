/*
 * Builds the order-creation request; its base URL depends on PaySettings.payChannelId, so that
 * field must be set before the request is sent.
 */
package app.pay.request

import app.pay.util.PaySettings
import com.galravex.lib.network.net.AbsBaseRequest

/**
 * 创建订单
 */
class PayOrderCreateRequest : AbsBaseRequest() {
    override fun setBaseUrl(): String {
        //  银联支付  专用的域名
        return if (PaySettings.payChannelId == 24 || PaySettings.payChannelId == 22) {
            currentDomainConfig.baseURLUnionPay
        } else {
            currentDomainConfig.baseURLPay
        }
    }

    override fun setUrl(): String {
        return "/api/pay/orderCreate"
    }
}
