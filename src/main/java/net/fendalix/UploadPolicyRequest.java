/*
 * Points the upload policy request at the appraisal domain's "/api/v1/app/upolicy" path.
 */
package net.fendalix;

import com.galravex.lib.network.net.AbsBaseRequest;

public class UploadPolicyRequest extends AbsBaseRequest {
    @Override
    public String setUrl() {
        return "/api/v1/app/upolicy";
    }

    @Override
    public String setBaseUrl() {
        return currentDomainConfig.getAppraisalUrl();
    }
}
