/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.config;

import com.nbc.utils.Log;

/** The vendor's translated dialog texts; this stand-in keeps the built-in ones. */
public final class LanguageConfig {
    public static void reqDownloadI18LanguageCfg(String baseUrl) {
        Log.info("LanguageConfig", "built-in dialog texts kept, " + baseUrl);
    }
}
