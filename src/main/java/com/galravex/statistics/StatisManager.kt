package com.galravex.statistics

import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.AbsBaseRequest

/**
 * The SDK's statistics events: each event is posted to the statistics server
 * (DomainConfig.statisticsUrl + [EVENT_PATH]) with the app id and the logged-in user.
 */
object StatisManager {

    const val EVENT_PATH = "/api/statistics/event"

    private var uid = ""

    private class EventRequest : AbsBaseRequest() {
        override fun setBaseUrl(): String = currentDomainConfig.statisticsUrl
        override fun setUrl(): String = EVENT_PATH
    }

    fun setLogin(uid: String) {
        this.uid = uid
        setOnEvent("login")
    }

    fun setOnEvent(name: String) = setOnEvent(name, SDKConstant.MAIN_APP_ID, emptyMap())

    fun setOnEvent(name: String, params: Map<String, String>) = setOnEvent(name, SDKConstant.MAIN_APP_ID, params)

    fun setOnEvent(name: String, appId: String) = setOnEvent(name, appId, emptyMap())

    fun setOnEvent(name: String, appId: String, map: Map<String, String>) {
        val request = EventRequest()
        request.sendPostRequest(mapOf("event" to name, "appId" to appId, "uid" to uid, "params" to map))
    }
}
