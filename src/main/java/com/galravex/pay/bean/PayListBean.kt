package com.galravex.pay.bean

/**
 * One pay method of the pay list (PayTypesRequest's data), shown by PayListAdapter.
 */
data class PayListBean(
    var pay_way: Int,
    var main_title: String,
    var promotion_title: String,
    var promotion_channel: String,
    var folding: Int
)
