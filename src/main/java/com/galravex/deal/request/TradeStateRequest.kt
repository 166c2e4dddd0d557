/*
 * Describes the trade state query for the shared request base: the trade server, a fixed path, and
 * a reply parsed as a ResponseBean wrapping TradeStateBean.
 */
package com.galravex.deal.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.deal.bean.TradeStateBean
import com.galravex.deal.network.BaseHttpRequest
import com.galravex.deal.network.HttpConstant
import com.galravex.deal.network.bean.ResponseBean

internal class TradeStateRequest : BaseHttpRequest<ResponseBean<TradeStateBean>>() {

    override fun setBaseUrl(): String {
        return HttpConstant.server(HttpConstant.tradeUrl)
    }

    override fun setUrl(): String {
        return "/sdk/charge/gameSdk/chargeState"
    }

    override fun setTypeReference(): TypeReference<ResponseBean<TradeStateBean>> {
        // Jackson can see the nested generic type only through this anonymous TypeReference
        // subclass.
        return object : TypeReference<ResponseBean<TradeStateBean>>() {}
    }
}
