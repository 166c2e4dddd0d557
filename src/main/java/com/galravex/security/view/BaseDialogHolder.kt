/*
 * Wraps a dialog built from the security_dialog_basic_info layout, with a title, a scrollable
 * message and OK and cancel buttons. The constructor inflates the layout and finds the views by
 * name through ProxyUtils, and every later setter works on those views. show fills in the text and
 * opens the dialog; a button tap dismisses it and then reports which button was pressed to the
 * DialogHolderCallback set beforehand. Both show and dismiss do nothing while the held activity is
 * null, finishing or destroyed.
 */
package com.galravex.security.view

import android.app.Activity
import android.app.Dialog
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.galravex.lib.util.ProxyUtils
import com.galravex.security.R

import app.login.sms.DialogFactory

class BaseDialogHolder(context: Activity) : View.OnClickListener {

    var currentActivity: Activity? = context

    var dialog: Dialog? = null
    private var titleTv: TextView? = null
    private var dialogContextText: TextView? = null
    private var tvOk: TextView? = null
    private var tvCancel: TextView? = null

    init {
        // Layout and view IDs are looked up by name at runtime; a view that is not found leaves
        // its field null, and the safe calls below skip it.
        val view = LayoutInflater.from(context).inflate(ProxyUtils.getLayout(context, "security_dialog_basic_info"), null)
        dialog = DialogFactory.createDialog(context, view)
        titleTv = view.findViewById(ProxyUtils.getControl(context, "titleTv"))
        dialogContextText = view.findViewById(ProxyUtils.getControl(context, "tv_msg"))
        dialogContextText?.movementMethod = ScrollingMovementMethod.getInstance()
        tvOk = view.findViewById(ProxyUtils.getControl(context, "tv_ok"))
        tvOk?.setOnClickListener(this)
        tvCancel = view.findViewById(ProxyUtils.getControl(context, "tv_cancel"))
        tvCancel?.setOnClickListener(this)
    }

    interface DialogHolderCallback {

        /**
         * 处理结果
         * @param isOkBtn true 是确认按钮 false 是取消按钮
         */
        fun onHandleCallback(isOkBtn: Boolean)

    }

    fun setOKButtonDesc(okButtonDesc: String, cancelButtonDesc: String) {
        tvOk?.text = okButtonDesc
        tvCancel?.text = cancelButtonDesc
    }

    /**
     * 隐藏对话框
     */
    fun dismiss() {

        val curActivity = currentActivity

        // Skips when the activity is gone or closing, so the dialog is never dismissed against a
        // window that is being torn down.
        if (curActivity == null || curActivity.isDestroyed || curActivity.isFinishing)
            return

        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

    }

    /**
     * 对话框是否可取消（返回键及点击对话框之外）
     * @param cancelable true 可以取消 false 不可取消
     */
    fun setCanceledOnTouchOutside(cancelable: Boolean) {
        // Sets both flags together, so the back key and outside taps are enabled or disabled as a
        // pair.
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    /**
     * 设置提示文字对齐方式
     */
    fun setContentMsgGravity(gravity: Int) {
        dialogContextText?.gravity = gravity
    }

    private var dialogHolderCallback: DialogHolderCallback? = null

    fun setDialogHolderCallback(callback: DialogHolderCallback?) {
        dialogHolderCallback = callback
    }

    /**
     * 展示对话框信息
     * @param dialogContentStr 对话框内容字符串
     * @param titleStr 对话框标题
     */
    fun show(dialogContentStr: String, titleStr: String = "提示") {

        val curActivity = currentActivity

        if (curActivity == null || curActivity.isDestroyed || curActivity.isFinishing)
            return

        dialogContextText?.text = dialogContentStr
        titleTv?.text = titleStr

        dialog?.let {
            // Calling show again while the dialog is open only replaces the title and message
            // text.
            if (!it.isShowing) {
                it.show()
            }
        }

    }

    override fun onClick(v: View?) {

        when (v?.id) {
            // Clicks are matched against R.id constants, although the views were found through
            // ProxyUtils names; the dialog closes before the callback runs, and with no callback
            // set a tap only closes it.
            R.id.tv_ok -> {
                dismiss()
                dialogHolderCallback?.onHandleCallback(true)
            }
            R.id.tv_cancel -> {
                dismiss()
                dialogHolderCallback?.onHandleCallback(false)
            }
            else -> Unit
        }

    }

}
