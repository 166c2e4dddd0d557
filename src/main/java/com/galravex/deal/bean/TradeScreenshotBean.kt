/*
 * Jackson model whose single "info" property nests the screenshot data.
 */
package com.galravex.deal.bean

import com.fasterxml.jackson.annotation.JsonProperty

class TradeScreenshotBean {

    @JsonProperty("info")
    var info: TradeScreenshotData? = null

}
