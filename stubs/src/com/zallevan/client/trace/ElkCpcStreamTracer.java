/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

import com.nbc.utils.Log;

/** Reports the steps of a stream; this stand-in logs them. */
public final class ElkCpcStreamTracer {

    public enum StreamingSteps {
        RETRY, API_REQ_OPEN_STREAMING_INFO
    }

    private static final ElkCpcStreamTracer INSTANCE = new ElkCpcStreamTracer();

    public static ElkCpcStreamTracer getInstance() {
        return INSTANCE;
    }

    public void trace(StreamingSteps step, Bundle bundle, int code, String msg, int retryCount) {
        trace(step, bundle, code, msg, "", retryCount);
    }

    public void trace(StreamingSteps step, Bundle bundle, int code, String msg, String extra, int retryCount) {
        Log.info("ElkCpcStreamTracer", step + " code " + code + " " + msg + " " + extra + " retry " + retryCount
                + " device " + (bundle == null ? null : bundle.getString("deviceId")));
    }
}
