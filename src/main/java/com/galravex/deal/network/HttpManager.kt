/*
 * Builds the shared OkHttp client and Retrofit instance used by the network library, with a header
 * interceptor, timeouts and the root URL. init must run before addHeaders, because addHeaders
 * writes into the interceptor that init installs.
 */
package com.galravex.deal.network

import android.content.Context
import com.galravex.lib.network.common.HeaderInterceptor
import logging.DebugLog
import com.galravex.lib.network.common.HttpManager as NetworkClient
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object HttpManager {

    fun init(context: Context) {
        // The same URL is stored as the client's default base URL and used as the Retrofit base
        // URL.
        val rootUrl = HttpConstant.rootUrl
        val headers = getHeaders()
        DebugLog.enabled = false
        val builder = OkHttpClient.Builder()
        // The interceptor is stored on the shared client object so addHeaders can reach its map
        // later.
        NetworkClient.headerInterceptor = HeaderInterceptor(headers)
        builder.addInterceptor(NetworkClient.headerInterceptor)
        if (DebugLog.enabled) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)
        }
        // Connecting fails after 7 seconds, while reads and writes each allow 15.
        builder.connectTimeout(7, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
        NetworkClient.okHttpClient = builder.build()
        NetworkClient.DEFAULT_BASE_URL = rootUrl
        NetworkClient.retrofit = Retrofit.Builder().baseUrl(rootUrl)
            .client(NetworkClient.okHttpClient)
            .build()
    }

    fun addHeaders(headers: MutableMap<String, String>) {
        // putAll overwrites any existing header with the same name.
        NetworkClient.headerInterceptor.headers.putAll(headers)
    }

    private fun createStr(stringBuilder: StringBuilder, key: String, value: String) {
        stringBuilder.append(key)
        stringBuilder.append("=")
        stringBuilder.append(value)
        stringBuilder.append(";")
    }

    fun getHeaders(): MutableMap<String, String> {
        // Each call returns a new mutable map with the User-Agent and box-agent entries.
        return mutableMapOf<String, String>().also {
            it["User-Agent"] = "BoxGameSdk-ANDROID/1.0.0"
            it["box-agent"] = ""
        }
    }
}
