/*
 * Holds the SDK's shared global state: version values, per-appId init and statistics parameter
 * maps, a reserve domain map keyed by DomainType, and the request User-Agent. Each map is created
 * lazily on its first put and stays null until then, so the getters return null or a default
 * before that. getDefaultInitParams reads the host's app_id, app_key and channel_id string
 * resources and records the entry as the default app, which GMSDKManager.init then reads. Lookups
 * of domain type and report platform fall back to global defaults when an appId has no entry.
 */
package com.galravex.lib

import android.webkit.WebSettings
import com.galravex.lib.bean.InitParameter
import com.galravex.lib.bean.ReserveDomainParameter
import com.galravex.lib.bean.StatisticsParameter
import com.galravex.lib.constant.DeviceInfoConstant
import com.galravex.lib.constant.SDKConstant
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.domain.DomainConfig
import com.galravex.lib.network.net.domain.DomainConfigFactory
import com.galravex.lib.network.net.domain.DomainType
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMAppVersionUtils
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlin.jvm.JvmStatic

object GMSDKUtil {

    private const val TAG = "GMSDKUtil"

    /**
     * This version name is also written into the User-Agent built by setUserAgent.
     */
    fun getSDKVersionName(): String {
        return "1.4.3.1"
    }

    fun getSDKVersionCode(): Int {
        return 20260130
    }

    /**
     * 是否打包安全模块代码
     * false 不打包 true打包
     */
    var USE_SECURITY_MODULE = true

    /**
     * Set to true by GMSDKManager.init once all of its steps have run.
     */
    var inited = false

    /**
     * key:appId
     */
    var initParameterMap: MutableMap<String, InitParameter>? = null

    /**
     * A second put under the same appId replaces the earlier entry.
     */
    @JvmStatic
    fun putInitParameter(appId: String, initParameter: InitParameter) {
        if (initParameterMap == null) {
            initParameterMap = mutableMapOf()
        }
        initParameterMap!![appId] = initParameter
    }

    @JvmStatic
    fun getInitParameter(appId: String?): InitParameter? {
        if (appId == null) {
            return null
        }
        return initParameterMap?.get(appId)
    }

    @JvmStatic
    fun removeInitParameter(appId: String?) {
        if (appId == null) {
            return
        }
        initParameterMap?.remove(appId)
    }

    @JvmStatic
    fun getDefaultInitParams() {
        // Loads only until a non-blank default app id has been recorded; after that every call
        // returns here.
        if (SDKConstant.DEFAULT_APP_ID.isNotBlank()) {
            return
        }
        // Any failure, such as a missing resource or an unset context, is swallowed and leaves
        // DEFAULT_APP_ID unchanged, so the next call tries again.
        try {
            val context = SDKContextHolder.getApplicationContext()
            // ProxyUtils.getString yields a resource id looked up by name, and Context.getString
            // then turns that id into the text.
            val appId = context.getString(ProxyUtils.getString(context, "app_id"))
            val appKey = context.getString(ProxyUtils.getString(context, "app_key"))
            val channelId = context.getString(ProxyUtils.getString(context, "channel_id"))

            // Flags from an existing entry for the same appId are carried over, so reading the
            // keys again does not reset them. Without such an entry they start as false, false,
            // false, 0 and DomainType.DEFAULT.
            val oldInfo = getInitParameter(appId)
            val isAuthSuc = oldInfo?.isAuthSuc ?: false
            val isReportDeviceLogin = oldInfo?.isReportDeviceLogin ?: false
            val isMain = oldInfo?.isMain ?: false
            val durationPeriod = oldInfo?.durationPeriod ?: 0
            val domainType = oldInfo?.domainType ?: DomainType.DEFAULT
            putInitParameter(appId, InitParameter(appId, appKey, channelId, isAuthSuc, isReportDeviceLogin, isMain, durationPeriod, domainType))
            // Written only after the entry is stored; once set, it triggers the early return
            // above.
            SDKConstant.DEFAULT_APP_ID = appId
        } catch (_: Exception) {
        }
    }

    fun getDomainConfig(appId: String?): DomainConfig {
        return DomainConfigFactory.getDomainConfig(getDomainType(appId))
    }

    /**
     * Falls back to the global HttpConstant.SDK_DOMAIN both for a null appId and for an appId with
     * no stored entry.
     */
    fun getDomainType(appId: String?): DomainType {
        return if (appId == null) {
            DomainType.fromValue(HttpConstant.SDK_DOMAIN)
        } else {
            initParameterMap?.get(appId)?.domainType ?: DomainType.fromValue(HttpConstant.SDK_DOMAIN)
        }
    }

    /**
     * key:appId
     */
    var statisticsParameterMap: MutableMap<String, StatisticsParameter>? = null

    fun putStatisticParameter(appId: String, statisticsParameter: StatisticsParameter) {
        if (statisticsParameterMap == null) {
            statisticsParameterMap = mutableMapOf()
        }
        statisticsParameterMap!![appId] = statisticsParameter
    }

    /**
     * When no appId is given, the main app's parameters are returned.
     */
    fun getStatisticParameter(appId: String? = null): StatisticsParameter? {
        return statisticsParameterMap?.get(appId ?: SDKConstant.MAIN_APP_ID)
    }

    fun removeStatisticParameter(appId: String?) {
        if (appId == null) {
            return
        }
        statisticsParameterMap?.remove(appId)
    }

    /**
     * ALI is returned whenever no platform is stored for the appId.
     */
    fun getReportPlatform(appId: String?): StatisticsParameter.Platform {
        return if (appId == null) {
            StatisticsParameter.Platform.ALI
        } else {
            statisticsParameterMap?.get(appId)?.reportPlatform ?: StatisticsParameter.Platform.ALI
        }
    }

    /**
     * 储量参数表
     */
    var reserveDomainParameterMap: MutableMap<DomainType, ReserveDomainParameter>? = null

    fun putReserveDomainParameter(domainType: DomainType, reserveDomainParameter: ReserveDomainParameter) {
        if (reserveDomainParameterMap == null) {
            reserveDomainParameterMap = mutableMapOf()
        }
        reserveDomainParameterMap!![domainType] = reserveDomainParameter
    }

    fun getReserveDomainParameter(domainType: DomainType): ReserveDomainParameter? {
        return reserveDomainParameterMap?.get(domainType)
    }

    /**
     * 设置UserAgent
     */
    fun setUserAgent() {
        // Comparing with true treats missing access app info as not a box.
        val is996Box = SDKConstant.getAccessAppInfo()?.is996Box() == true
        if (is996Box) {
            // 如果是996盒子，设置为自定义的UA
            HttpRequestHelper.addHeader("User-Agent", SDKConstant.USER_AGENT)
        } else {
            // 非996盒子，新增一个UA
            val context = SDKContextHolder.getApplicationContext()
            // The system WebView default User-Agent is the base, and the SDK parts are appended
            // after it.
            val ua = WebSettings.getDefaultUserAgent(context)
            val sdkUA = "$ua sdk/${getSDKVersionName()} app/${GMAppVersionUtils.getVersionName(context)} net/${DeviceInfoConstant.NETWORK_TYPE}"
            // URL-encoding turns spaces into '+' and '/' into %2F, and the encoded value is also
            // kept in SDKConstant.USER_AGENT.
            SDKConstant.USER_AGENT = URLEncoder.encode(sdkUA, StandardCharsets.UTF_8.name())
            HttpRequestHelper.addHeader("User-Agent", SDKConstant.USER_AGENT)
        }
    }
}
