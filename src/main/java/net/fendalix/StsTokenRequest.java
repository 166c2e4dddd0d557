/*
 * Points the security-token request at the appraisal domain's "/api/v1/app/stsToken" path.
 */
package net.fendalix;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.domain.DomainConfigFactory;

public class StsTokenRequest extends AbsBaseRequest {
    /**
     * Computed once when the class loads, from the domain config at that moment, while setBaseUrl
     * reads currentDomainConfig.
     */
    public static final String stsTokenUrl = DomainConfigFactory.INSTANCE.getDomainConfig().getAppraisalUrl() + "/api/v1/app/stsToken";

    @Override
    public String setUrl() {
        return "/api/v1/app/stsToken";
    }

    @Override
    public String setBaseUrl() {
        return currentDomainConfig.getAppraisalUrl();
    }
}
