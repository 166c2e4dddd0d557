/*
 * Holds one change-phone listener; the setter is private, so setListener is the only outside way
 * to set it, and it cannot be cleared to null.
 */
package app.login.callback

import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.bean.ChangePhoneBean

class ChangePhoneStub {
    var listener: Listener? = null
        private set

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun changePhoneSuccess(data: ChangePhoneBean?)
        fun onChangeError(data: ResponseBean<*>?)
    }
}
