package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Binding and logging in takes the user's token as well as the phone and its code.
 */
interface BindAccountPresenter : IBaseMvpPresenter<BindAccountView> {
    fun bindAccount(phone:String,code:String,isCancel:Int,uToken:String)
    fun bindPhone(phone: String, code: String)
}
