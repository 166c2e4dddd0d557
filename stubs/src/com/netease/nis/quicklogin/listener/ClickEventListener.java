/*
 * Stand-in for the one-click login SDK's (QuickLogin) click listener: told of clicks on its
 * screen's controls (type 1 = a protocol link, index = which link).
 */
package com.netease.nis.quicklogin.listener;

public interface ClickEventListener {
    void onClick(int type, int index);
}
