/*
 * Gives the register callbacks access to this presenter's view through fetchView. The view is
 * typed as nullable, so callers reach it with safe calls.
 */
package app.login.presenter

import app.login.contract.RegisterView
import com.galravex.lib.base.presenter.BaseMvpPresenter

/**
 * description：注册 presenter
 */
class RegisterPresenter : BaseMvpPresenter<RegisterView>() {
    companion object {
        fun fetchView(presenter: RegisterPresenter): RegisterView? {
            return presenter.getView()
        }
    }
}
