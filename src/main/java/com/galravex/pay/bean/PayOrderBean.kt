package com.galravex.pay.bean

/**
 * An order as the pay server reports it (PayOrderCreateRequest's and PayPostbackRequest's data):
 * pay_type "plugin" opens the pay plugin on channel pay_channel_type with the pre-signed string
 * pre_sign; "h5" opens the cashier page url with its referer. ext: the paid order's extra field.
 */
data class PayOrderBean(
    var order_id: String? = null,
    var pay_type: String? = null,
    var pay_channel_type: String? = null,
    var pre_sign: String? = null,
    var url: String? = null,
    var referer: String? = null,
    var ext: String? = null
)
