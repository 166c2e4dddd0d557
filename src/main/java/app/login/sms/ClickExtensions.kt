package app.login.sms

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group

/**
 * Extension forms of the click and SMS helpers, as the screens call them.
 */
fun View.setDebouncedClickListener(block: () -> Unit) = AccountCodeHelper.setDebouncedClickListener(this, block)

fun Group.setGroupClickListener(listener: View.OnClickListener) = AccountCodeHelper.setGroupClickListener(this, listener)

fun View.setSendCodeClickListener(block: () -> Unit) = SmsCodeHelper.setDebouncedClickListener(this, block)

fun requestSmsCode(view: TextView?, uToken: String) = SmsCodeHelper.sendEncryptedPhoneCode(view, uToken)
