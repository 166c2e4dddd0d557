package security.yidun.api.request

import com.galravex.lib.network.net.AbsBaseRequest

/**
 * The enter-game report of the role with its anti-cheat token.
 */
class YiDunDataReportRequest : AbsBaseRequest() {

    override fun setBaseUrl(): String {
        return currentDomainConfig.baseURL
    }

    override fun setUrl(): String {
        return "/api/security/yidunReport"
    }

}
