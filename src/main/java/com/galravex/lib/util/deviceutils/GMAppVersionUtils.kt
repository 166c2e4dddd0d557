/*
 * Reads the host app's versionName from PackageManager, giving an empty string when it is missing
 * or the lookup fails.
 */
package com.galravex.lib.util.deviceutils

import android.content.Context

object GMAppVersionUtils {

    /** The host app's versionName, "" when unknown. */
    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
