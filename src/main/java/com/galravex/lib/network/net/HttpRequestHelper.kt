package com.galravex.lib.network.net

import java.util.concurrent.ConcurrentHashMap

/**
 * Process-wide headers (X-Token, User-Agent, ...) that AbsBaseRequest puts on every request.
 */
object HttpRequestHelper {

    private val headers = ConcurrentHashMap<String, String>()

    /** A null value removes the header. */
    fun addHeader(name: String, value: String?) {
        if (value == null) headers.remove(name) else headers[name] = value
    }

    fun removeHeader(name: String) {
        headers.remove(name)
    }

    fun getHeaders(): Map<String, String> = HashMap(headers)
}
