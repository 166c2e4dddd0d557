package app.login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import app.login.contract.PhoneVerifyView
import app.login.request.PhoneLoginV4tRequest

class PhoneLoginPresenter : BaseMvpPresenter<PhoneVerifyView>() {


    /**
     * Built once with the presenter, so every phone login reuses this instance.
     */
    val phoneLoginRequest = PhoneLoginV4tRequest()

    // Exposes the protected view to the request callback
    fun viewOf(): PhoneVerifyView? = view

}
