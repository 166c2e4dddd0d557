/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.player;

import android.os.Bundle;

import com.zallevan.client.cache.SessionCache;
import com.zallevan.client.request.StreamSession;

/** Makes a launch bundle the current session; a freshly opened one is cached for its phone. */
public final class CloudAppClientInternal {
    public static void setSession(Bundle bundle, boolean fromCache) {
        StreamSession.getInstance().setBundle(bundle);
        if (!fromCache) {
            SessionCache.getInstance().put(bundle.getString("userPhoneId"), bundle);
        }
    }
}
