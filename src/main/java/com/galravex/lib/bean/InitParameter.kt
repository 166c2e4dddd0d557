package com.galravex.lib.bean

import com.galravex.lib.network.net.domain.DomainType

/**
 * 初始化SDK 需要 参数
 * @property appId String
 * @property appKey String
 * @property channel String
 * @property isAuthSuc Boolean
 * @property isReportDeviceLogin Boolean
 * @property isMain Boolean
 * @property durationPeriod Int
 * @property domainType DomainType
 * @constructor
 */
class InitParameter(
        var appId: String = "",
        var appKey: String = "",
        var channel: String = "",
        var isAuthSuc: Boolean = false,
        var isReportDeviceLogin: Boolean = false, // 是否上报新设备登录 默认false
        var isMain: Boolean = false,
        var durationPeriod: Int = 0, // 上报统计的间隔  默认 0
        var domainType: DomainType = DomainType.DEFAULT   //域名环境类型 默认
)
