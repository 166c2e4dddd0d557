/*
 * Static pass-throughs to android.util.Log for the deal module's debug and error lines.
 */
package com.galravex.deal.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
