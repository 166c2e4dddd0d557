package security.yidun.api.request

import com.galravex.lib.network.net.AbsBaseRequest

/**
 * The scene and periodic security check; a defeat counts toward the kick.
 * On the SDK's base URL.
 */
class YiDunSecurityRequest : AbsBaseRequest() {

    override fun setUrl(): String {
        return "/api/security/yidunCheck"
    }

}
