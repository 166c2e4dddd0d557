/*
 * The base URL comes from currentDomainConfig.baseURL on each call, and subclasses override only
 * setUrl.
 */
package app.login.request

import com.galravex.lib.network.net.AbsBaseRequest

abstract class BaseUserRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String {
        return currentDomainConfig.baseURL
    }

}
