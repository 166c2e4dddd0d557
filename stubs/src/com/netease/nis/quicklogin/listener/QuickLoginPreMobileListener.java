/* Stand-in (see com.netease.nis.quicklogin.QuickLogin): result of prefetching the phone number. */
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginPreMobileListener {
    public abstract void onGetMobileNumberSuccess(String token, String mobileNumber);

    public abstract void onGetMobileNumberError(String token, String msg);
}
