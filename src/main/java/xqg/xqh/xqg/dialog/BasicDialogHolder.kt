/*
 * Builds a reusable prompt dialog from the dialog_basic_info layout, and wires up its title,
 * scrollable message and OK/cancel buttons when constructed. show fills in the text and displays
 * the dialog only while the activity is alive and the dialog is not already visible. A button
 * click dismisses the dialog and then tells callback whether OK was pressed.
 */
package xqg.xqh.xqg.dialog

import android.app.Activity
import android.app.Dialog
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.login.sms.DialogFactory
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.R

class BasicDialogHolder(context: Activity) : View.OnClickListener {
    var activity: Activity? = null
    var dialog: Dialog? = null
    var titleView: TextView? = null
    var messageView: TextView? = null
    var okButton: TextView? = null
    var cancelButton: TextView? = null
    var callback: BasicDialogCallback? = null

    init {
        this.activity = context
        val inflate = LayoutInflater.from(context).inflate(ProxyUtils.getLayout(context, "dialog_basic_info"), null)
        val dialog = DialogFactory.createDialog(context, inflate)
        this.dialog = dialog
        this.titleView = inflate.findViewById(ProxyUtils.getControl(context, "titleTv"))
        this.messageView = inflate.findViewById(ProxyUtils.getControl(context, "tv_msg"))
        // Lets a message longer than the view be scrolled by touch.
        this.messageView?.movementMethod = ScrollingMovementMethod.getInstance()
        this.okButton = inflate.findViewById(ProxyUtils.getControl(context, "tv_ok"))
        okButton?.setOnClickListener(this@BasicDialogHolder)
        this.cancelButton = inflate.findViewById(ProxyUtils.getControl(context, "tv_cancel"))
        cancelButton?.setOnClickListener(this@BasicDialogHolder)

    }

    override fun onClick(v: View?) {
        // The dialog is dismissed before the callback runs. A click on any other view, or a null
        // view, matches no branch and does nothing.
        when (v?.id) {
            R.id.tv_ok -> {
                //确定
                dismiss()
                callback?.onHandleCallback(true)
            }
            R.id.tv_cancel -> {
                //取消
                dismiss()
                callback?.onHandleCallback(false)
            }
        }
    }

    interface BasicDialogCallback {
        fun onHandleCallback(isOkBtn: Boolean)
    }

    fun show(
        dialogContentStr: String,
        titleStr: String = "提示"
    ) {
        // Showing a dialog for a destroyed or finishing activity makes Android throw a
        // BadTokenException, so show does nothing in that state.
        if (activity != null && !activity!!.isDestroyed && !activity!!.isFinishing) {
            messageView?.text = dialogContentStr
            titleView?.text = titleStr
            if (dialog?.isShowing != true) {
                dialog?.show()
            }
        }
    }

    //dismiss
    fun dismiss() {
        // Dismissing is skipped in the same way once the activity is finishing or destroyed.
        if (activity != null && !activity!!.isDestroyed && !activity!!.isFinishing) {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
        }
    }
}
