/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.player;

/** The stream players; the RTSA ones speak protocol 30, the others 10. */
public enum PlayerType {
    PLAYER_WEBRTC, PLAYER_RTSA, PLAYER_RTSA_V3
}
