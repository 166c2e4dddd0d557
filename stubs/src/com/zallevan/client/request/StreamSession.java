/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.request;

import android.os.Bundle;

import com.zallevan.client.player.PlayerType;

/** The current stream session: its launch bundle and the player type chosen for it. */
public final class StreamSession {
    private static final StreamSession INSTANCE = new StreamSession();
    private static PlayerType playerType = PlayerType.PLAYER_WEBRTC;

    private Bundle bundle = new Bundle();

    public static StreamSession getInstance() {
        return INSTANCE;
    }

    public static PlayerType getPlayerType() {
        return playerType;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
