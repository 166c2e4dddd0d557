/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class Utils {
    /** A message with its code. */
    public static String messageWithCode(String code, String msg) {
        return msg + "(" + code + ")";
    }

    /** The screen's aspect, long side first, such as "16:9". */
    public static String getScreenAspect() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int gcd = gcd(longSide, shortSide);
        return gcd == 0 ? "16:9" : longSide / gcd + ":" + shortSide / gcd;
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }
}
