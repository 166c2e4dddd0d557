/*
 * Answers questions about the device's connection: whether one is up, its transport type, whether
 * a system HTTP proxy is configured, and whether mobile data is switched on. The transport type
 * comes from the active network's capabilities. The mobile-data check calls framework methods by
 * reflection, trying one and then another.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

/**
 * Network state of the device.
 */
object GMNetworkUtils {

    private fun capabilities(context: Context): NetworkCapabilities? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        // A missing connectivity service or no active network gives null, which getNetworkType
        // reports as "none".
        return cm.getNetworkCapabilities(cm.activeNetwork ?: return null)
    }

    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }

    /** True when a system HTTP proxy is set. */
    fun isWifiProxy(context: Context): Boolean {
        val host = System.getProperty("http.proxyHost")
        // A missing or non-numeric port counts as no proxy, even when a host is set.
        val port = System.getProperty("http.proxyPort")?.toIntOrNull() ?: -1
        return !host.isNullOrEmpty() && port != -1
    }

    /** "wifi", "4g", "ethernet", or "none". */
    fun getNetworkType(context: Context): String {
        val caps = capabilities(context) ?: return "none"
        return when {
            // The order decides for networks with several transports: Wi-Fi wins over cellular.
            // Every cellular network is reported as "4g", whatever its generation.
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "4g"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "none"
        }
    }

    /** Whether mobile data is switched on (ConnectivityManager.getMobileDataEnabled, else TelephonyManager.isDataEnabled). */
    fun isMobileEnableReflex(context: Context): Boolean = try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        // getDeclaredMethod finds only a method declared on the service's own class; if it is
        // absent or the call fails, TelephonyManager.isDataEnabled is tried, then false.
        val method = cm.javaClass.getDeclaredMethod("getMobileDataEnabled")
        method.isAccessible = true
        method.invoke(cm) as Boolean
    } catch (e: Exception) {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            tm.javaClass.getMethod("isDataEnabled").invoke(tm) as Boolean
        } catch (e2: Exception) {
            false
        }
    }
}
