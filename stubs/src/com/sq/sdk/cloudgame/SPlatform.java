/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.sq.sdk.cloudgame;

public final class SPlatform {
    /** The platform the game runs on. */
    public enum PlatformType {
        ANDROID
    }
}
