/*
 * Click listener that starts the password login screen and then, if SDKLoginManager holds a
 * quick-login object, asks it to quit its activity.
 */
package app.login.sms;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galravex.login.SDKLoginManager;
import com.galravex.login.view.PasswordLoginActivity;

public class PasswordLoginClickListener implements View.OnClickListener {
    public final Context context;

    public PasswordLoginClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent nextIntent = new Intent(context, PasswordLoginActivity.class);
        context.startActivity(nextIntent);
        final SDKLoginManager manager = SDKLoginManager.INSTANCE;
        // With no quick login set, this step is skipped and the click still opens the password
        // screen.
        if (manager.getQuickLogin() != null) {
            manager.getQuickLogin().quitActivity();
        }
    }
}
