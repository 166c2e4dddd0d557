/*
 * Finds resource ids by name and type through Resources.getIdentifier, looked up in the context's
 * own package, so the SDK's layouts, views and strings are resolved by name in the app that holds
 * them.
 */
package com.galravex.lib.util;

import android.content.Context;

/**
 * Resource ids looked up by name under the app's package (0 when absent or without a context).
 */
public class ProxyUtils {

    private static int get(Context context, String name, String type) {
        if (context == null || name == null) return 0;
        // getIdentifier returns 0 for an unknown name, the same value as for a null context or
        // name, so callers cannot tell these cases apart.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getControl(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getString(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getColor(Context context, String name) {
        return get(context, name, "color");
    }

    public static int getAnim(Context context, String name) {
        return get(context, name, "anim");
    }

    public static int getDimen(Context context, String name) {
        return get(context, name, "dimen");
    }

    public static int getStyle(Context context, String name) {
        return get(context, name, "style");
    }
}
