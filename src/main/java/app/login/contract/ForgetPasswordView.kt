/*
 * View for the forgotten-password flow, told only that the change succeeded.
 */
package app.login.contract

import com.galravex.lib.base.view.IBaseMvpView

interface ForgetPasswordView:IBaseMvpView {
    fun changeSuccess()
}
