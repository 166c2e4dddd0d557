/*
 * Stand-in for the carrier one-click login library (NetEase QuickLogin), which no registry serves.
 * Only the members the SDK calls. There is no carrier here, so one-click login is unavailable on
 * this device: prefetching the number reports an error on the main thread, and every flow falls back
 * to the password screen as the SDK already handles.
 */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    /** What the error callbacks carry. */
    public static final String UNAVAILABLE = "one-click login is unavailable on this device";

    private static QuickLogin instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String businessId;
    private boolean debugMode;
    private UnifyUiConfig uiConfig;

    private QuickLogin(String businessId) {
        this.businessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null || !instance.businessId.equals(businessId)) {
            instance = new QuickLogin(businessId);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        this.uiConfig = config;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        main.post(() -> listener.onGetMobileNumberError(businessId, UNAVAILABLE));
    }

    public void onePass(final QuickLoginTokenListener listener) {
        main.post(() -> listener.onGetTokenError(businessId, UNAVAILABLE));
    }

    /** Closes the one-click page; none is ever open here. */
    public void quitActivity() {
    }
}
