/*
 * Jackson model for a trade status; "status" defaults to 0 when absent.
 */
package com.galravex.deal.bean

import com.fasterxml.jackson.annotation.JsonProperty

class TradeStateBean {

    @JsonProperty("status")
    var status: Int? = 0

}
