package paysdk.plugin.core.callback;

import paysdk.plugin.core.service.task.result.ResponseResult;

/**
 * Receives PayRequestTask's result on the main thread.
 */
public interface ResultListener {
    void onResult(ResponseResult result);
}
