/*
 * Holds a certificate string and its time; both are nullable, defaulting to "" and 0.
 */
package com.galravex.login.bean

class BoxTokenBean(
    /**
     * 证书
     */
    var certificate: String? = "",

    /**
     * 证书时间
     */
    var certificateTime: Long? = 0
)
