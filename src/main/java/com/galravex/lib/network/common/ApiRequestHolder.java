/*
 * Holds a BaseHttpRequest, typed as ApiRequest, for handing to HttpManager.setHolder.
 */
package com.galravex.lib.network.common;

import com.galravex.deal.network.BaseHttpRequest;

public final class ApiRequestHolder {
    public final ApiRequest request;

    public ApiRequestHolder(BaseHttpRequest request) {
        this.request = request;
    }
}
