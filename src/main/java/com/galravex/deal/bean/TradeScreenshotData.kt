/*
 * Jackson model mapping a screenshot's "url" and "position" JSON fields as nullable strings.
 */
package com.galravex.deal.bean

import com.fasterxml.jackson.annotation.JsonProperty

class TradeScreenshotData {

    @JsonProperty("url")
    var url: String? = null

    @JsonProperty("position")
    var position: String? = null

}
