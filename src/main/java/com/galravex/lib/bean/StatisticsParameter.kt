/*
 * Carries the settings for reporting statistics and APM data to one of two cloud log platforms,
 * Alibaba Cloud or Tencent Cloud. Each secondary constructor sets the platform, that vendor's
 * fields and apmUrl, leaving the other vendor's fields empty.
 */
package com.galravex.lib.bean

/**
 * 统计 上报 参数
 */
class StatisticsParameter {

    /** 上报 统计 平台 */
    var reportPlatform = Platform.ALI

    /** 上报 apm 的地址 */
    var apmUrl = ""

    /**
     * No constructor sets this, so it must be assigned directly.
     */
    var statisticsUrl = ""

    /** 阿里云 */
    var aliYunSecurityToken = ""
    var aliYunAccessKeyId = ""
    var aliYunAccessKeySecret = ""
    var aliYunProject = ""
    var aliYunLogStore = ""
    var aliYunLogStoreApm = ""
    var aliYunEndpoint = ""
    var aliYunExpiration = ""

    /** 腾讯云 */
    var tencentToken = ""
    var tencentRegion = ""
    var tencentTopicId = ""
    var tencentTopicIdApm = ""
    var tencentSecretId = ""
    var tencentSecretKey = ""

    enum class Platform(val value: String) {
        ALI("aliyun"),//阿里云
        TENCENT("tencent");//腾讯云

        companion object {
            /**
             * Built once when the enum loads, mapping each value string to its constant.
             */
            private val map = values().associateBy(Platform::value)
            /**
             * Unknown strings fall back to ALI: fromValue("tencent") gives TENCENT, while
             * fromValue("x") gives ALI.
             */
            fun fromValue(value: String) = map.getOrElse(value, { ALI })
        }
    }

    /**
     * Leaves every string empty and the platform ALI.
     */
    constructor() {}

    constructor(
            platform: Platform,
            aliYunSecurityToken: String,
            aliYunAccessKeyId: String,
            aliYunAccessKeySecret: String,
            aliYunProject: String,
            aliYunLogStore: String,
            aliYunLogStoreApm: String,
            aliYunEndpoint: String,
            aliYunExpiration: String,
            apmUrl: String) {
        // The platform is stored exactly as passed; this constructor does not force it to ALI.
        this.reportPlatform = platform
        this.aliYunSecurityToken = aliYunSecurityToken
        this.aliYunAccessKeyId = aliYunAccessKeyId
        this.aliYunAccessKeySecret = aliYunAccessKeySecret
        this.aliYunProject = aliYunProject
        this.aliYunLogStore = aliYunLogStore
        this.aliYunLogStoreApm = aliYunLogStoreApm
        this.aliYunEndpoint = aliYunEndpoint
        this.aliYunExpiration = aliYunExpiration
        this.apmUrl = apmUrl
    }

    constructor(
            platform: Platform,
            tencentToken: String,
            tencentRegion: String,
            tencentTopicId: String,
            tencentTopicIdApm: String,
            tencentSecretId: String,
            tencentSecretKey: String,
            apmUrl: String) {
        // statisticsUrl and all Alibaba fields keep their empty defaults on this path.
        this.reportPlatform = platform
        this.tencentToken = tencentToken
        this.tencentRegion = tencentRegion
        this.tencentTopicId = tencentTopicId
        this.tencentTopicIdApm = tencentTopicIdApm
        this.tencentSecretId = tencentSecretId
        this.tencentSecretKey = tencentSecretKey
        this.apmUrl = apmUrl
    }

}
