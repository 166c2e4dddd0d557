/*
 * Holds an optional ButtonDataBean and an invoice_h5 string, both nullable. The nested data class
 * groups the gift_url and contact_url strings with a privacy Int flag, and it gets value-based
 * equals, hashCode and copy.
 */
package com.galravex.login.bean

class LoadSDKDataBean(
    /**
     * 按钮
     */
    var buttons: ButtonDataBean? = null,
    /**
     * 自本发票
     */
    var invoice_h5: String? = ""
) {
    data class ButtonDataBean(
                              /**
                               * 礼金地址
                               */
                              var gift_url: String? = "",
                              /**
                               * 联系地址
                               */
                              var contact_url: String? = "",
                              /**
                               * 隐私
                               */
                              var privacy: Int? = 0)
}
