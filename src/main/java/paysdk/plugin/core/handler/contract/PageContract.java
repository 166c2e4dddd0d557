package paysdk.plugin.core.handler.contract;

import paysdk.plugin.core.service.task.result.ResponseResult;

/**
 * A plugin page that receives the results of the requests it sent.
 */
public interface PageContract {
    void onResponse(ResponseResult response);
}
