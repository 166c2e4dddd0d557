/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.launch;

import android.os.Bundle;

/** The launch config: the launch bundle of the current session and the start-flow flags. */
public final class StreamSdkQ {
    private static final StreamSdkQ INSTANCE = new StreamSdkQ();

    /** Start the app flow (start-flow business type 1). */
    public boolean startFlowApp;
    /** Start the idle-mode flow (start-flow business type 2). */
    public boolean startFlowIdle;

    public static StreamSdkQ StreamSdkE() {
        return INSTANCE;
    }

    public Bundle StreamSdkR() {
        return com.zallevan.client.request.StreamSdkE.StreamSdkW().getBundle();
    }

    public boolean StreamSdkU() {
        return startFlowApp;
    }

    public boolean StreamSdkI() {
        return startFlowIdle;
    }
}
