package security.yidun.api.request

import com.galravex.lib.network.net.AbsBaseRequest

/**
 * The enter-game report of the role with its anti-cheat token.
 * On the SDK's base URL.
 */
class YiDunDataReportRequest : AbsBaseRequest() {

    override fun setUrl(): String {
        return "/api/security/yidunReport"
    }

}
