/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 * The player itself (a renderer) is not rebuilt: this controller only records what it is told
 * to play.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nbc.utils.Log;
import com.zallevan.client.request.StreamSession;

/** The player controller. */
public final class PlayerController {
    private static final PlayerController INSTANCE = new PlayerController();

    /** The bundle now playing, null before the first start. */
    public volatile Bundle playing;
    /** How many times play was started. */
    public volatile int starts;
    /** The error code of the last re-launch. */
    public volatile int lastRelaunchCode;

    public static PlayerController getInstance() {
        return INSTANCE;
    }

    /** Starts play with the bundle; play needs the session token. */
    public boolean play(Bundle bundle) {
        String token = bundle.getString("token");
        if (token == null || token.isEmpty()) {
            Log.error("Player", "no token, play not started");
            return false;
        }
        playing = bundle;
        starts++;
        Log.info("Player", "play device " + bundle.getString("deviceId") + " with token " + token);
        return true;
    }

    /** Re-launches the current session after waitMs, for the error errCode. */
    public void relaunch(int errCode, long waitMs) {
        lastRelaunchCode = errCode;
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> play(StreamSession.getInstance().getBundle()), waitMs);
    }
}
