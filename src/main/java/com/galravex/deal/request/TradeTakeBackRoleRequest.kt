/*
 * Describes the take-back-role call on the trade server. Its reply payload type is Any?, so the
 * data is parsed with no bean behind it and may be null.
 */
package com.galravex.deal.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.deal.network.BaseHttpRequest
import com.galravex.deal.network.HttpConstant
import com.galravex.deal.network.bean.ResponseBean

internal class TradeTakeBackRoleRequest : BaseHttpRequest<ResponseBean<Any?>>() {

    override fun setBaseUrl(): String {
        return HttpConstant.server(HttpConstant.tradeUrl)
    }

    override fun setUrl(): String {
        return "/sdk/charge/gameSdk/takeBackRole"
    }

    override fun setTypeReference(): TypeReference<ResponseBean<Any?>> {
        return object : TypeReference<ResponseBean<Any?>>() {}
    }

}
