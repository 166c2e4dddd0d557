/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.nbc.utils;

public final class Log {
    public static void info(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
