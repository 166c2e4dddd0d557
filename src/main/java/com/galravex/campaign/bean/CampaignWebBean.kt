package com.galravex.campaign.bean

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The reward page's address; stays null unless present in the JSON.
 */
class CampaignWebBean {

    @JsonProperty("domain")
    var domain: String? = null

}
