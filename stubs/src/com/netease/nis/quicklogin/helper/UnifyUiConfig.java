/* Stand-in (see com.netease.nis.quicklogin.QuickLogin): the look of the one-click login page. */
package com.netease.nis.quicklogin.helper;

import android.view.View;

public class UnifyUiConfig {
    /** What "other ways to log in" on the one-click page does. */
    public final View.OnClickListener otherLoginListener;

    public UnifyUiConfig(View.OnClickListener otherLoginListener) {
        this.otherLoginListener = otherLoginListener;
    }
}
