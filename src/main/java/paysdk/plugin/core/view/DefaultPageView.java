/*
 * Wraps one non-cancelable Dialog whose layout is a spinner beside a TextView. show, setMessage
 * and the three hiding methods all act on that same dialog, and hide and hideLoading just call
 * dismiss.
 */
package paysdk.plugin.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The plugin's modal loading dialog, built in code: a spinner and a message. Main thread only.
 */
public class DefaultPageView implements PageView {
    public final Activity activity;
    public String message = "";
    public TextView messageView;
    public final Dialog dialog;

    public DefaultPageView(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Because it is not cancelable, neither back nor an outside tap closes it; only dismiss
        // does.
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(activity));
        messageView = new TextView(activity);
        messageView.setPadding(32, 0, 0, 0);
        layout.addView(messageView);
        dialog.setContentView(layout);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // Showing is skipped while the activity is finishing and while the dialog is already
        // shown, so repeated calls do nothing. The stored message is reapplied each time it is
        // shown.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            messageView.setText(message);
            dialog.show();
        }
    }

    public void setMessage(String text) {
        message = text;
        messageView.setText(text);
    }

    public void dismiss() {
        // The check lets any of the hiding methods be called repeatedly.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void hide() {
        dismiss();
    }

    public void hideLoading() {
        dismiss();
    }
}
