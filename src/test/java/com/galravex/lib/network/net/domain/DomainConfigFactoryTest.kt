/*
 * Checks how DomainConfigFactory derives URLs. The SERVER_SETTING system property gives the base
 * URL with its trailing slash dropped, and page paths are appended to it. A reserve domain
 * registered for DomainType.DEFAULT replaces the pay URL only once isRdSuc is true, and baseURL
 * stays as it was.
 */
package com.galravex.lib.network.net.domain

import com.galravex.lib.GMSDKUtil
import com.galravex.lib.bean.ReserveDomainParameter
import org.junit.Assert.assertEquals
import org.junit.Test

class DomainConfigFactoryTest {

    @Test
    fun urlsFollowTheSettingAndLoadedReserveDomains() {
        System.setProperty(DomainConfigFactory.SERVER_SETTING, "http://127.0.0.1:1234/")
        assertEquals("http://127.0.0.1:1234", DomainConfigFactory.domainConfig.baseURL)
        assertEquals("http://127.0.0.1:1234/privacy/user.html", DomainConfigFactory.domainConfig.userPrivacy)

        val reserve = ReserveDomainParameter().apply { pay = "http://127.0.0.1:9/pay" }
        GMSDKUtil.putReserveDomainParameter(DomainType.DEFAULT, reserve)
        try {
            assertEquals("http://127.0.0.1:1234", DomainConfigFactory.getDomainConfig().baseURLPay)
            reserve.isRdSuc = true
            assertEquals("http://127.0.0.1:9/pay", DomainConfigFactory.getDomainConfig().baseURLPay)
            assertEquals("http://127.0.0.1:1234", DomainConfigFactory.getDomainConfig().baseURL)
        } finally {
            // The map is shared state, so it is cleared even when an assertion fails.
            GMSDKUtil.reserveDomainParameterMap = null
        }
    }
}
