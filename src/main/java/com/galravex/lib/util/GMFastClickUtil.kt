package com.galravex.lib.util

object GMFastClickUtil {

    /** The shortest time between two anti-cheat scene reports. */
    private const val YD_POST_WINDOW_MS = 5000L

    private var lastYDPostDataTime = 0L

    /** True while the last scene report is less than the window ago. */
    fun isYDFastPostData(): Boolean = System.currentTimeMillis() - lastYDPostDataTime < YD_POST_WINDOW_MS

    fun setLastYDPostDataTime(time: Long) {
        lastYDPostDataTime = time
    }
}
