package security.yidun.api.request

import com.galravex.lib.network.net.AbsBaseRequest

/**
 * The engine's config data (config_data) for the sdkData it reported at init.
 * On the SDK's base URL.
 */
class YiDunConfigRequest : AbsBaseRequest() {

    override fun setUrl(): String {
        return "/api/security/yidunConfig"
    }

}
