package com.galravex.lib.network.net.domain

import com.galravex.lib.GMSDKUtil
import com.galravex.lib.constant.SDKConstant

/**
 * The server URLs of each DomainType. Every base URL follows the system property
 * [SERVER_SETTING] (read on each call), so a local stand-in can take the servers' place; while
 * reserve domains are loaded for the type they replace the user, pay, union-pay, voice, security
 * and statistics bases.
 */
object DomainConfigFactory {

    const val SERVER_SETTING = "gamesdk.server"

    /** The config of the main app id's domain type. */
    val domainConfig: DomainConfig
        get() = getDomainConfig()

    fun getDomainConfig(domainType: DomainType = GMSDKUtil.getDomainType(SDKConstant.MAIN_APP_ID)): DomainConfig {
        val server = System.getProperty(SERVER_SETTING, "").trimEnd('/')
        val config = DomainConfig(
            userPrivacy = "$server/privacy/user.html",
            userResignPrivacy = "$server/privacy/resign.html",
            childrenPrivacy = "$server/privacy/children.html",
            thirdListPrivacy = "$server/privacy/third-list.html",
            reserveBaseURL = server, reserveBasePayURL = server, reserveBaseUnionPayURL = server,
            reserveBaseAppraisalURL = server, reserveBaseVoiceURL = server, reserveBaseSecurityURL = server,
            reserveURL = server, statisticsUrl = server, statisticsBackUpUrl = server, appraisalUrl = server,
            baseURL = server, baseURLPay = server, baseURLUnionPay = server, voiceUrl = server,
            baseURLPush = server, baseURLTripartite = server, baseURLProm = server, aliSecurity = server,
            ipUrl = server
        )
        val reserve = GMSDKUtil.getReserveDomainParameter(domainType)
        if (reserve != null && reserve.isRdSuc) {
            config.baseURL = reserve.user ?: config.baseURL
            config.baseURLPay = reserve.pay ?: config.baseURLPay
            config.baseURLUnionPay = reserve.unionPay ?: config.baseURLUnionPay
            config.voiceUrl = reserve.voice ?: config.voiceUrl
            config.aliSecurity = reserve.security ?: config.aliSecurity
            config.statisticsUrl = reserve.statistics ?: config.statisticsUrl
        }
        return config
    }
}
