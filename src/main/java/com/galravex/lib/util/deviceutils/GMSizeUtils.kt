/*
 * Converts dp to whole pixels using the system display density, rounding to the nearest pixel:
 * 10dp at density 2.75 gives 28px.
 */
package com.galravex.lib.util.deviceutils

import android.content.res.Resources

object GMSizeUtils {

    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
