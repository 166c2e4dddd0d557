/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.cache;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The session cache: the last launch bundle of each user phone. */
public final class SessionCache {
    private static final SessionCache INSTANCE = new SessionCache();
    private final Map<String, Bundle> sessions = new ConcurrentHashMap<>();

    public static SessionCache getInstance() {
        return INSTANCE;
    }

    /** Whether a session of that app on that phone is cached. */
    public boolean contains(String pkgName, String userPhoneId) {
        Bundle cached = userPhoneId == null ? null : sessions.get(userPhoneId);
        return cached != null && cached.getString("sharedStreamToken") != null
                && (pkgName == null || pkgName.equals(cached.getString("pkgName")));
    }

    public Bundle get(String userPhoneId) {
        return userPhoneId == null ? null : sessions.get(userPhoneId);
    }

    public void put(String userPhoneId, Bundle bundle) {
        if (userPhoneId != null) sessions.put(userPhoneId, new Bundle(bundle));
    }

    public void clear() {
        sessions.clear();
    }
}
