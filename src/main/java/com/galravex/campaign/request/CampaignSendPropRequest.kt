/*
 * Describes the request that sends a prop resource to the game: its path, a base built from
 * HttpConstant's trade URL, and a TypeReference so the response parses into a ResponseBean of any
 * payload.
 */
package com.galravex.campaign.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.campaign.network.BaseHttpRequest
import com.galravex.campaign.network.HttpConstant
import com.galravex.campaign.network.bean.ResponseBean

class CampaignSendPropRequest : BaseHttpRequest<ResponseBean<*>>() {
    override fun setUrl(): String {
        return "/game/gameServer/sendPropResourceToGame"
    }

    override fun setTypeReference(): TypeReference<ResponseBean<*>> {
        return object : TypeReference<ResponseBean<*>>() {
        }
    }

    override fun setBaseUrl(): String {
        return HttpConstant.server(HttpConstant.tradeUrl)
    }
}
