/*
 * Click listener that dismisses its dialog and then tells the LoadingHelper singleton about the
 * dismissal, in that order, on every click.
 */
package app.login.sms;

import android.app.AlertDialog;
import android.view.View;

import sdk.login.ui.widget.floatview.LoadingHelper;

public class LoginSessionDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public LoginSessionDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        dialog.dismiss();
        LoadingHelper.getInstance().onDialogDismissed();
    }
}
