/*
 * View told only that the change succeeded, with no result data passed.
 */
package app.login.contract

import com.galravex.lib.base.view.IBaseMvpView

interface IdentityView : IBaseMvpView {
    fun changeSuccess()
}
