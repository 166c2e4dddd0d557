/*
 * Static pass-through to DebugLog under one tag. log, debug, info and event write at debug level,
 * while warn and error both write at error level.
 */
package paysdk.plugin.core.log;

import logging.DebugLog;

/**
 * The pay plugin's log, written through DebugLog under the tag "paysdk".
 */
public final class Logger {
    private static final String TAG = "paysdk";

    public static void log(Object message) {
        // String.valueOf turns a null message into the text null instead of throwing.
        DebugLog.debug(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        DebugLog.debug(TAG, message);
    }

    public static void info(String message) {
        DebugLog.debug(TAG, message);
    }

    public static void warn(String message) {
        DebugLog.error(TAG, message);
    }

    public static void error(String message) {
        DebugLog.error(TAG, message);
    }

    public static void event(Object event) {
        DebugLog.debug(TAG, "event: " + event);
    }
}
