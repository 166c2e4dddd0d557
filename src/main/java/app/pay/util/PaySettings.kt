/*
 * Holds the current pay channel id, which is 0 until set; PayOrderCreateRequest reads it to pick
 * its base URL.
 */
package app.pay.util

object PaySettings {

    /**
     * 当前的充值渠道
     */
    var payChannelId: Int = 0

}
