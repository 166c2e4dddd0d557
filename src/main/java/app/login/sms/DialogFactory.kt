/*
 * Builds a dialog, but does not show it. The dialog uses the "CustomDialog" style, is full width
 * and only as tall as its content, opens with the "basicDialogAnim" animation and is centered by
 * default.
 */
package app.login.sms

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.galravex.lib.util.ProxyUtils

object DialogFactory {

    fun createDialog(context: Context, view: View, mGravity: Int = Gravity.CENTER): Dialog {
        val dialog = Dialog(context, ProxyUtils.getStyle(context, "CustomDialog"))
        dialog.setContentView(view)
        val window = dialog.window!!
        window.setGravity(mGravity)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setWindowAnimations(ProxyUtils.getStyle(context, "basicDialogAnim"))
        // Only outside taps are blocked; the back key can still cancel.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
