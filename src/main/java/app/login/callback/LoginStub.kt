/*
 * Holds one listener for bind, login, register and error results; it can be set only through
 * setListener and never cleared to null.
 */
package app.login.callback

import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.LoginBean

class LoginStub {
    var listener: Listener? = null
        private set

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun bindSuccess()
        fun loginSuccess(model: ResponseBean<LoginBean>?)
        fun registerSuccess(model: ResponseBean<LoginBean>?)
        fun loginError(data: ResponseBean<*>?)
    }
}
