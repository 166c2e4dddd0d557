/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.player;

import android.os.Bundle;

/** Makes a launch bundle the current session; a freshly opened one is cached for its phone. */
public final class CloudAppClientInternal {
    public static void StreamSdkQ(Bundle bundle, boolean fromCache) {
        com.zallevan.client.request.StreamSdkE.StreamSdkW().setBundle(bundle);
        if (!fromCache) {
            com.zallevan.client.cache.StreamSdkE.StreamSdkY().put(bundle.getString("userPhoneId"), bundle);
        }
    }
}
