/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.player;

import com.zallevan.client.config.SdkInitConfig;

/** The SDK's retry settings, as the player reads them. */
public final class PlayerConfig {
    public static final SdkInitConfig.ConfigItem CONFIG_ITEM = SdkInitConfig.getConfigItem();
}
