/*
 * Picks the password change route from a phone number saved in the "xqhy_sp_login" preferences.
 * These are read through SDKContextHolder's context, while the activity is started with the
 * context passed in.
 */
package app.login.sms

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View

import com.galravex.lib.SDKContextHolder
import com.galravex.login.view.ChangePassWordActivity
import com.galravex.login.view.ChangePasswordVerificationPhone

/**
 * Opens the password change screen, going through phone verification when a phone is stored,
 * then dismisses the dialog.
 */
open class ChangePasswordClickListener(private val context: Context, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The "" default means a missing key takes the same route as an empty stored phone.
        val username: String = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login",
            Context.MODE_PRIVATE
        )
            .getString("xqhy_phone", "")!!
        if (username == "") {
            context.startActivity(Intent(context, ChangePassWordActivity::class.java))
        } else {
            context.startActivity(Intent(context, ChangePasswordVerificationPhone::class.java))
        }
        // Runs after either start call, so the dialog closes whichever route is taken.
        dialog.dismiss()
    }

}
