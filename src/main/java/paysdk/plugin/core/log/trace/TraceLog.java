package paysdk.plugin.core.log.trace;

import paysdk.plugin.core.log.Logger;

/**
 * Marks a point of the plugin's flow in the log.
 */
public final class TraceLog {
    public static void mark() {
        Logger.debug("trace: " + new Throwable().getStackTrace()[1]);
    }
}
