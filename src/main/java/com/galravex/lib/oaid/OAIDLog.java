/*
 * Switchable logger for OAID messages. print writes at info level only after enable() has run, and
 * nothing turns it off again.
 */
package com.galravex.lib.oaid;

import android.util.Log;

public final class OAIDLog {

    private static final String TAG = "OAID";

    private static boolean enable;

    private OAIDLog() {
    }

    public static void print(Object msg) {
        if (!enable) {
            return;
        }
        if (null == msg)
            msg ="<null>";
        Log.i(TAG, msg.toString());
    }

    public static void enable() {
        enable = true;
    }
}
