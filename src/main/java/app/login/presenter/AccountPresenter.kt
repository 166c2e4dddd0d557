/*
 * Holds one identity-check request and one user-cancel request, both created with the presenter.
 * Exposes its view so AccountLogOffCallback and IdentityCheckCallback can report results to it.
 */
package app.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import app.login.contract.AccountLogOffView
import app.login.request.CancelUserRequest
import app.login.request.CheckAuthenticationRequest

class AccountPresenter : BaseMvpPresenter<AccountLogOffView>() {

    val authCheckRequest = CheckAuthenticationRequest()

    val cancelUserRequest = CancelUserRequest()

    // Exposes the protected view to the request callbacks
    fun viewOf(): AccountLogOffView? = view

}
