/*
 * Stand-in for NetEase HTProtect (the anti-cheat engine; no registry serves it): its init settings,
 * called members only.
 */
package com.netease.htprotect;

public class HTProtectConfig {
    String gameKey = "";
    int serverType;
    String channel = "";

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
