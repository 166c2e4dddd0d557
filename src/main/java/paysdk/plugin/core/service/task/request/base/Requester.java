package paysdk.plugin.core.service.task.request.base;

import paysdk.plugin.core.service.task.result.ResponseResult;

/**
 * One pay-plugin request, run by PayRequestTask off the main thread.
 */
public interface Requester {
    ResponseResult request(String... args);
}
