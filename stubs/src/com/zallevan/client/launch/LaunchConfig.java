/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.launch;

import android.os.Bundle;

import com.zallevan.client.request.StreamSession;

/** The launch config: the launch bundle of the current session and the start-flow flags. */
public final class LaunchConfig {
    private static final LaunchConfig INSTANCE = new LaunchConfig();

    /** Start the app flow (start-flow business type 1). */
    public boolean startFlowApp;
    /** Start the idle-mode flow (start-flow business type 2). */
    public boolean startFlowIdle;

    public static LaunchConfig getInstance() {
        return INSTANCE;
    }

    public Bundle getBundle() {
        return StreamSession.getInstance().getBundle();
    }

    public boolean isStartFlowApp() {
        return startFlowApp;
    }

    public boolean isStartFlowIdle() {
        return startFlowIdle;
    }
}
