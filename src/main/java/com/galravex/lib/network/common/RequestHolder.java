/*
 * Wraps one BaseHttpRequest as a BaseRequest so ResponseCallback can reach it.
 */
package com.galravex.lib.network.common;

import com.galravex.campaign.network.BaseHttpRequest;

/**
 * 存放请求实体的容器
 */
public final class RequestHolder {

    public final BaseRequest request;

    public RequestHolder(BaseHttpRequest dataRequest) {
        this.request = dataRequest;
    }
}
