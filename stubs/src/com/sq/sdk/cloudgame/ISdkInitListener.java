/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.sq.sdk.cloudgame;

/** Told when the cloud-game SDK's init ends; the config only carries it. */
public interface ISdkInitListener {
}
