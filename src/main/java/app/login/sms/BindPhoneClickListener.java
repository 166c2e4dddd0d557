/*
 * Click listener that opens the phone-binding screen from the given context and then dismisses the
 * dialog it was built with.
 */
package app.login.sms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galravex.login.view.BindPhoneActivity;

public class BindPhoneClickListener implements View.OnClickListener {
    public final Context context;
    public final AlertDialog dialog;

    public BindPhoneClickListener(Context context, AlertDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Intent bindIntent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(bindIntent);
        // The dialog is dismissed only after the new screen has been requested, so it stays
        // visible until then.
        dialog.dismiss();
    }
}
