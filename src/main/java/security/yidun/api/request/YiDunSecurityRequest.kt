package security.yidun.api.request

import com.galravex.lib.network.net.AbsBaseRequest

/**
 * The scene and periodic security check; a defeat counts toward the kick.
 */
class YiDunSecurityRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String {
        return currentDomainConfig.baseURL
    }

    override fun setUrl(): String {
        return "/api/security/yidunCheck"
    }

}
