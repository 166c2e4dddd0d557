/*
 * Holds a tourist account, read from JSON key username into account, and a password that has no
 * @JsonKey.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class TouristAccountBean {
    @JsonKey("username")
    var account: String? = null
    var password:String? = null
}
