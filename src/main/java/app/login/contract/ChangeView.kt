/*
 * View with one callback, changeSuccess, which carries no result data.
 */
package app.login.contract

import com.galravex.lib.base.view.IBaseMvpView

interface ChangeView : IBaseMvpView {
    fun changeSuccess()
}
