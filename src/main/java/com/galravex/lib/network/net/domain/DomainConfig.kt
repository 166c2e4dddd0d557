/*
 * Groups domain settings as mutable strings: privacy values, main and reserve base URLs,
 * statistics URLs with a backup, and other endpoint URLs, with no logic of its own.
 */
package com.galravex.lib.network.net.domain

/**
 * No property has a default value, so every constructor call must pass all of them.
 */
data class DomainConfig(
    var userPrivacy: String,
    var userResignPrivacy: String,
    var childrenPrivacy: String,
    var thirdListPrivacy: String,
    var reserveBaseURL: String,
    var reserveBasePayURL: String,
    var reserveBaseUnionPayURL: String,
    var reserveBaseAppraisalURL: String,
    var reserveBaseVoiceURL: String,
    var reserveBaseSecurityURL: String,
    var reserveURL: String,
    var statisticsUrl: String,
    var statisticsBackUpUrl: String,
    var appraisalUrl: String,
    var baseURL: String,
    var baseURLPay: String,
    var baseURLUnionPay: String,
    var voiceUrl: String,
    var baseURLPush: String,
    var baseURLTripartite: String,
    var baseURLProm: String,
    var aliSecurity: String,
    var ipUrl: String
)
