package logging

import com.galravex.cloudphone.bean.SDKLoginResultBean

/**
 * The cloud phone's current login result; the pages it opens are read from it.
 */
object LoginSession {
    var loginResult: SDKLoginResultBean? = null
}
