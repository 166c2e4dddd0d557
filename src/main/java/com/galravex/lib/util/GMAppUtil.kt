/*
 * Checks whether a package is installed and reads the host app's display label.
 */
package com.galravex.lib.util

import android.content.Context

object GMAppUtil {

    /**
     * Any lookup failure, an unknown package included, counts as not installed.
     */
    fun checkAppInstall(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: Exception) {
        false
    }

    /** The app's label. */
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()
}
