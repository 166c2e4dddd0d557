/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.request.cpc;

/** The cloud-phone API base URL: the system property gamesdk.server. */
public final class HttpConfig {
    public static String getBaseUrl() {
        return System.getProperty("gamesdk.server", "");
    }
}
