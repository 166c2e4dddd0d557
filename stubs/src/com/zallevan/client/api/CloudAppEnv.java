/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.api;

/** The cloud-game environment an app runs against. */
public enum CloudAppEnv {
    LOCAL, PRO, PRO_CLUSTER
}
