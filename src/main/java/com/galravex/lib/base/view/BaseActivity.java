package com.galravex.lib.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the SDK's screens: keeps the live screens so that all can be closed at once.
 */
public class BaseActivity extends Activity {

    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    /** Finishes every live SDK screen. */
    public static void clearAllActivity() {
        for (Activity activity : new ArrayList<>(ACTIVITIES)) {
            if (!activity.isFinishing()) activity.finish();
        }
        ACTIVITIES.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITIES.add(this);
    }

    /** A transparent window background. */
    protected void setWindowBg() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onDestroy() {
        ACTIVITIES.remove(this);
        super.onDestroy();
    }
}
