/*
 * Routes a ResponseResult by status: onStart runs first, then timeout, error or success goes to
 * its callback; any other status reaches only onStart.
 */
package xqj.hyj.xqj.xql.xql.hyk;

import paysdk.plugin.core.model.status.ResultStatus;
import paysdk.plugin.core.service.task.result.ResponseResult;

public abstract class ResultHandler {
    public abstract void onSuccess(ResponseResult resp);

    public abstract void onFailure(ResponseResult resp);

    public abstract void onTimeout(ResponseResult resp);

    public void dispatch(ResponseResult resp){
        onStart(resp);
        if(resp.status == ResultStatus.HANDLE_NET_TIME_OUT){
            onTimeout(resp);
        } else if(resp.status == ResultStatus.HANDLE_ERROR){
            onFailure(resp);
        } else if (resp.status == ResultStatus.HANDLE_SUCCESS){
            onSuccess(resp);
        }
    }
    /**
     * Empty by default; subclasses override it for work before every dispatch.
     */
    public void onStart(ResponseResult resp){

    };
}
