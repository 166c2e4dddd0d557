package app.login.contract

import android.os.Bundle
import com.galravex.lib.base.view.IBaseMvpView

/**
 * KeyRegisterPresenter works against this view; the view's data comes as a Bundle.
 */
interface AccountPwdView : IBaseMvpView {
    fun getData(): Bundle?
}
