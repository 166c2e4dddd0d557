package sdk.base.core.ui.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.login.sms.BindPhoneClickListener
import app.login.sms.CancelDialogListener
import app.login.sms.ChangePasswordClickListener
import app.login.sms.CloseDialogListener
import app.login.sms.DismissDialogListener
import app.login.sms.HideDialogListener
import app.login.sms.InputFormUtils
import app.login.sms.LoginSessionDismissListener
import app.login.sms.PasswordLoginClickListener
import com.galravex.lib.util.ProxyUtils
import com.netease.nis.quicklogin.helper.UnifyUiConfig

/**
 * The login module's small prompts (bind a phone, weak password, no network) and the look of the
 * one-click login page.
 */
object ExitHelper {

    /** One-click login page: "other ways to log in" opens the password screen. */
    fun buildUnifyUiConfig(context: Context): UnifyUiConfig = UnifyUiConfig(PasswordLoginClickListener(context))

    /** After a login without a bound phone: offers to bind one. */
    fun showBindPhone(context: Context) {
        val (dialog, ok, cancel) = tipDialog(context, "xqhy_tip_bind_phone") ?: return
        ok.setOnClickListener(BindPhoneClickListener(context, dialog))
        cancel.setOnClickListener(CancelDialogListener(dialog))
        dialog.show()
    }

    /**
     * After a login: when the remembered password of the account is weak (under 6 characters or
     * not letters and digits), offers to change it; "later" brings the float ball back.
     */
    fun loginByStoredAccount(context: Context, password: String, account: String) {
        if (account.isEmpty() || password.isEmpty()) return
        if (password.length >= 6 && InputFormUtils.isAlphanumericMixed(password)) return
        val (dialog, ok, cancel) = tipDialog(context, "xqhy_tip_weak_password", account) ?: return
        ok.setOnClickListener(ChangePasswordClickListener(context, dialog))
        cancel.setOnClickListener(LoginSessionDismissListener(dialog))
        dialog.show()
    }

    /** No network (or a Wi-Fi proxy) on a login. */
    fun showNetworkTip(activity: Activity) {
        val (dialog, ok, cancel) = tipDialog(activity, "xqhy_tip_no_network") ?: return
        ok.setOnClickListener(CloseDialogListener(dialog))
        cancel.setOnClickListener(DismissDialogListener(dialog))
        dialog.show()
    }

    /** No network on a registration: the same tip. */
    fun exit(activity: Activity) {
        val (dialog, ok, cancel) = tipDialog(activity, "xqhy_tip_no_network") ?: return
        ok.setOnClickListener(HideDialogListener(dialog))
        cancel.setOnClickListener(CancelDialogListener(dialog))
        dialog.show()
    }

    /** A dialog of layout dialog_login_tip with the message; null when the context cannot show one. */
    private fun tipDialog(context: Context, message: String, vararg args: Any): Triple<AlertDialog, View, View>? {
        if (context !is Activity || context.isFinishing) return null
        val view = LayoutInflater.from(context).inflate(ProxyUtils.getLayout(context, "dialog_login_tip"), null)
        view.findViewById<TextView>(ProxyUtils.getControl(context, "tv_tip_msg"))!!.text =
            context.getString(ProxyUtils.getString(context, message), *args)
        val dialog = AlertDialog.Builder(context).setView(view).create()
        return Triple(dialog, view.findViewById(ProxyUtils.getControl(context, "tv_tip_ok"))!!,
            view.findViewById(ProxyUtils.getControl(context, "tv_tip_cancel"))!!)
    }
}
