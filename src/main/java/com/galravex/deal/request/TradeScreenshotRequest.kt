/*
 * Describes the screenshot upload call for the shared request base: the trade server from
 * HttpConstant, a fixed path, and the type that the reply is parsed into.
 */
package com.galravex.deal.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.deal.bean.TradeScreenshotBean
import com.galravex.deal.network.BaseHttpRequest
import com.galravex.deal.network.HttpConstant
import com.galravex.deal.network.bean.ResponseBean

internal class TradeScreenshotRequest : BaseHttpRequest<ResponseBean<TradeScreenshotBean>>() {

    override fun setBaseUrl(): String {
        return HttpConstant.server(HttpConstant.tradeUrl)
    }

    override fun setUrl(): String {
        return "/sdk/image/cdnapp/gameSdkUpload.php"
    }

    override fun setTypeReference(): TypeReference<ResponseBean<TradeScreenshotBean>> {
        // The empty anonymous subclass keeps the nested generic type readable at runtime for
        // Jackson.
        return object : TypeReference<ResponseBean<TradeScreenshotBean>>() {}
    }

}
