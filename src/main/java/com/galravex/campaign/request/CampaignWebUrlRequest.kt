/*
 * Describes the request for the H5 domain: its path, a base built from HttpConstant's root URL,
 * and an anonymous TypeReference subclass that keeps the generic type, so the body parses into
 * ResponseBean<CampaignWebBean>.
 */
package com.galravex.campaign.request

import com.fasterxml.jackson.core.type.TypeReference
import com.galravex.campaign.bean.CampaignWebBean
import com.galravex.campaign.network.BaseHttpRequest
import com.galravex.campaign.network.HttpConstant
import com.galravex.campaign.network.bean.ResponseBean

class CampaignWebUrlRequest : BaseHttpRequest<ResponseBean<CampaignWebBean>>() {
    override fun setUrl(): String {
        return "/api/Gift/getH5Domain"
    }

    override fun setTypeReference(): TypeReference<ResponseBean<CampaignWebBean>> {
        return object : TypeReference<ResponseBean<CampaignWebBean>>() {
        }
    }

    override fun setBaseUrl(): String {
        return HttpConstant.server(HttpConstant.rootUrl)
    }
}
