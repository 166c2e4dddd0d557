/*
 * Describes the SDK config call that yields a TradeWebBean. Unlike the trade requests beside it,
 * this call goes to HttpConstant.rootUrl rather than tradeUrl, and it uses a fixed path.
 */
package com.galravex.deal.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.deal.bean.TradeWebBean
import com.galravex.deal.network.BaseHttpRequest
import com.galravex.deal.network.HttpConstant
import com.galravex.deal.network.bean.ResponseBean

internal class TradeWebUrlRequest : BaseHttpRequest<ResponseBean<TradeWebBean>>() {

    override fun setBaseUrl(): String {
        return HttpConstant.server(HttpConstant.rootUrl)
    }

    override fun setUrl(): String {
        return "/gameSdk/sdkConfig"
    }

    override fun setTypeReference(): TypeReference<ResponseBean<TradeWebBean>> {
        return object : TypeReference<ResponseBean<TradeWebBean>>() {}
    }

}
