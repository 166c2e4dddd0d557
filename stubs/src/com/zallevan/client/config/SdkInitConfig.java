/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.config;

/** The retry settings of the cloud-game SDK. */
public final class SdkInitConfig {

    public static class ConfigItem {
        public int retryConnectionMaxCount = 3;
        public int httpApiFailRetryMaxCount = 3;
        /** Milliseconds between two tries of a failed API call. */
        public long httpApiFailRetryInterval = 1000;
    }

    private static final ConfigItem CONFIG_ITEM = new ConfigItem();

    public static ConfigItem getConfigItem() {
        return CONFIG_ITEM;
    }
}
