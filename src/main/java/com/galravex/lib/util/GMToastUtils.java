/*
 * Shows short or long toasts with the context from SDKContextHolder, posting each through the main
 * looper so it can be called from any thread.
 */
package com.galravex.lib.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.galravex.lib.SDKContextHolder;

/**
 * Toasts on the SDK's screen context, posted to the main thread.
 */
public class GMToastUtils {

    public static void show(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void show(@StringRes int resId) {
        Context context = SDKContextHolder.getContext();
        if (resId != 0) toast(context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLength(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    private static void toast(String msg, int duration) {
        // Null or empty text shows nothing, so a string resource that resolves to empty text is
        // dropped too.
        if (msg == null || msg.isEmpty()) return;
        Context context = SDKContextHolder.getContext();
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, duration).show());
    }
}
