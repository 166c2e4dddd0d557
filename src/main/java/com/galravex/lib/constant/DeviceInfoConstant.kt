package com.galravex.lib.constant

import android.annotation.SuppressLint
import android.provider.Settings
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.util.deviceutils.GMSPUtils
import java.util.UUID

/**
 * Device values the requests carry.
 */
object DeviceInfoConstant {

    private const val SP_DEVICE_ID = "sdk_device_id"

    /** "wifi", "4g", ... (GMNetworkUtils.getNetworkType), set by the start. */
    var NETWORK_TYPE = ""

    private var id: String? = null

    /** A stable device id: ANDROID_ID, else a UUID kept in the SDK's preferences. */
    @SuppressLint("HardwareIds")
    fun getID(): String {
        id?.let { return it }
        val context = SDKContextHolder.getApplicationContext()
        var value = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (value.isNullOrEmpty()) {
            val sp = GMSPUtils.getInstance(context)
            value = sp.getString(SP_DEVICE_ID)
            if (value.isNullOrEmpty()) {
                value = UUID.randomUUID().toString()
                sp.put(SP_DEVICE_ID, value)
            }
        }
        id = value
        return value
    }
}
