/*
 * Holds a success flag plus per-service domain strings that stay null until assigned.
 */
package com.galravex.lib.bean

class ReserveDomainParameter {

    /** 是否获取保留域名成功 */
    var isRdSuc = false
    var user :String?=null
    var unionPay :String?=null
    var pay :String?=null
    var rule :String?=null
    var voice :String?=null
    var security :String?=null
    var statistics :String?=null
}
