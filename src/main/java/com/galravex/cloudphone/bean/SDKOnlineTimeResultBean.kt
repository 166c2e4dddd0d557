/*
 * Holds an online-time result as mutable nullable fields. Any value that is never set keeps its
 * default: 0, -1 for open, or an empty string.
 */
package com.galravex.cloudphone.bean

/**
 * Description This is SDKOnlineTimeResultBean
 * 在线时长
 */
class SDKOnlineTimeResultBean {
    /**
     * 在线时长，单位分钟
     */
    var onlineMinute:Int? = 0
    /**
     * 是否开启，默认-1
     */
    var open:Int? = -1

    /**
     * 显示图标所需的分钟数
     */
    var showIconNeedMinute:Int? = 0

    /**
     * 支付标识
     */
    var payTag:String? = ""

    /**
     * 开启原因
     */
    var openReason:String? = ""


    /**
     * Lists every field by hand, so a newly added field will not show in this text until it is
     * added here.
     */
    override fun toString(): String {
        return "SDKOnlineTimeResultBean(onlineMinute=$onlineMinute, open=$open, showIconNeedMinute=$showIconNeedMinute, payTag=$payTag, openReason=$openReason)"
    }

}
