/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.nbc.utils;

import android.content.Context;

import com.galravex.lib.SDKContextHolder;

/** The application context the vendor SDK works with: the SDK's own. */
public final class ContextUtils {
    public static Context getContext() {
        return SDKContextHolder.getApplicationContext();
    }
}
