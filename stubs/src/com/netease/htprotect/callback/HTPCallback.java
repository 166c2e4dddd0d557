/*
 * Stand-in for NetEase HTProtect (the anti-cheat engine; no registry serves it): the init callback
 * type, called members only.
 */
package com.netease.htprotect.callback;

public interface HTPCallback {
    void onReceive(int code, String msg);
}
