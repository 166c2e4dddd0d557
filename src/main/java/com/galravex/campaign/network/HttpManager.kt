/*
 * Sets up the network client stored on NetworkClient. init builds one OkHttp client with a header
 * interceptor and fixed timeouts, then a Retrofit instance on the root URL, and stores the
 * interceptor, client and Retrofit there. init must run before addHeaders, because addHeaders
 * writes into the interceptor that init installs. Logging is switched off just before it is
 * checked, so the body-logging interceptor is skipped.
 */
package com.galravex.campaign.network

import android.content.Context

import logging.DebugLog

import com.galravex.lib.network.common.HeaderInterceptor
import com.galravex.lib.network.common.HttpManager as NetworkClient

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit

internal object HttpManager {

    fun init(context: Context) {
        // 基础请求地址
        val baseUrl = HttpConstant.rootUrl

        /** 基础请求头 */
        val headers = getHeaders()
        // 日志
        DebugLog.enabled = false

        val builder = OkHttpClient.Builder()
        // The interceptor is kept on NetworkClient so addHeaders can later change the headers this
        // client sends.
        NetworkClient.headerInterceptor = HeaderInterceptor(headers)
        builder.addInterceptor(NetworkClient.headerInterceptor)
        // 开启日志拦截器，debug模式、显示body内容
        if (DebugLog.enabled) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)
        }

        builder
                .connectTimeout(7, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)

        // 初始化okHttpClient对象
        NetworkClient.okHttpClient = builder.build()

        // The same root URL is stored as the default base and given to Retrofit below.
        NetworkClient.DEFAULT_BASE_URL = baseUrl
        // 初始化Retrofit,这块就是retrofit的初始化
        NetworkClient.retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(NetworkClient.okHttpClient)
                .build()
    }

    fun addHeaders(headers: Map<String,String>) {
        // Merges into the interceptor's existing headers: a key already present is overwritten,
        // and other keys are kept.
        NetworkClient.headerInterceptor.headers.putAll(headers)
    }

    /** 获取请求头 */
    fun getHeaders(): Map<String, String> {
        /** 基础请求头 */
        val headers = LinkedHashMap<String, String>()
        // 移动端平台声明
        headers["User-Agent"] = "BoxGameSdk-ANDROID/1.0.0"
        headers["box-agent"] = ""
        return headers
    }

    /**
     * Appends one entry in key=value; form, e.g. key a and value b append a=b;.
     */
    private fun createStr(stringBuilder: StringBuilder,key: String,value: String) {
        stringBuilder.append(key)
        stringBuilder.append("=")
        stringBuilder.append(value)
        stringBuilder.append(";")
    }
}
