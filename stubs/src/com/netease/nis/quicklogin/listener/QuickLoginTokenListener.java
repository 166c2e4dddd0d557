/* Stand-in (see com.netease.nis.quicklogin.QuickLogin): result of the one-click login page. */
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {
    public abstract void onGetTokenSuccess(String token, String accessCode);

    public abstract void onGetTokenError(String token, String msg);

    public void onCancelGetToken() {
    }
}
