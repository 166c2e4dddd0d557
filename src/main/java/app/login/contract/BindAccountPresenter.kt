package app.login.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter

/**
 * Sending the bind code needs both account and phone; binding takes that code.
 */
interface BindAccountPresenter : IBaseMvpPresenter<BindAccountView> {
    fun bindAccount(user_name:String,passWord:String,loginType:Int,code:String)
    fun sendBindCode(account: String, phone: String)
}
