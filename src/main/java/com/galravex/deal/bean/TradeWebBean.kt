/*
 * Jackson model carrying two domain strings, "domain" and "jyhSdkDomain", both nullable.
 */
package com.galravex.deal.bean

import com.fasterxml.jackson.annotation.JsonProperty

class TradeWebBean {

    @JsonProperty("domain")
    var domain: String? = null

    @JsonProperty("jyhSdkDomain")
    var jyhSdkDomain: String? = null

}
