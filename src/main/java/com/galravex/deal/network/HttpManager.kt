package com.galravex.deal.network

import android.content.Context
import com.galravex.lib.network.common.deal4
import deal3.deal_dict_2
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

object HttpManager {

    /**
     * Must run before addHeaders(), which uses the interceptor assigned here.
     */
    fun init(context: Context) {
        val rootUrl = HttpConstant.rootUrl
        val hearder = getHearder()
        // Body logging below is added only if this flag reads true after being cleared here.
        deal_dict_2.deal_dict = false
        val builder = OkHttpClient.Builder()
        deal4.deal5 = com.galravex.lib.network.common.deal_dict_2(hearder)
        builder.addInterceptor(deal4.deal5)
        if (deal_dict_2.deal_dict) {
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(logging)
        }
        // Connect gives up after 7 seconds; reads and writes each allow 15 seconds.
        builder.connectTimeout(7, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
        deal4.deal3 = builder.build()
        deal4.deal6 = rootUrl
        deal4.deal4 = Retrofit.Builder().baseUrl(rootUrl)
            .client(deal4.deal3)
            .build()
    }

    /**
     * Later headers with the same name replace earlier ones.
     */
    fun addHeaders(headers: MutableMap<String, String>) {
        deal4.deal5.deal_dict.putAll(headers)
    }

    private fun createStr(stringBuilder: StringBuilder, key: String, value: String) {
        stringBuilder.append(key)
        stringBuilder.append("=")
        stringBuilder.append(value)
        stringBuilder.append(";")
    }

    /**
     * Returns a new map on every call, so changes to it do not reach init's interceptor.
     */
    fun getHearder(): MutableMap<String, String> {
        return mutableMapOf<String, String>().also {
            it["User-Agent"] = "BoxGameSdk-ANDROID/1.0.0"
            it["box-agent"] = ""
        }
    }
}
