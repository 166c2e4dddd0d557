package security.yidun.api.request

import com.galravex.lib.network.net.AbsBaseRequest

/**
 * The anti-cheat settings: the switch, product_id and htp_business_id.
 * On the SDK's base URL.
 */
class SecurityConfigRequest : AbsBaseRequest() {

    override fun setUrl(): String {
        return "/api/security/config"
    }

}
