package paysdk.plugin.core.service.task.result;

import java.util.HashMap;

import paysdk.plugin.core.model.status.ResultStatus;
import xqj.hyj.xqj.xqk.hyj.FunCode;
import xqj.hyj.xqj.xqk.hyj.ServiceCode;

/**
 * The outcome of one pay-plugin request: status, codes, message and the reply's k=v fields (mask).
 * funcode starts as UNKNOWN_FUNCODE so that PayRequestTask stamps the code of the call that answered.
 */
public class ResponseResult {
    public ResultStatus status;
    public String respCode;
    public String errorCode;
    public String respMsg;
    public HashMap<String, String> mask = new HashMap<String, String>();
    public FunCode funcode = FunCode.UNKNOWN_FUNCODE;
    public ServiceCode service_code;

    @Override
    public String toString() {
        return "ResponseResult{status=" + status + ", funcode=" + funcode + ", respCode=" + respCode
                + ", errorCode=" + errorCode + ", respMsg=" + respMsg + ", mask=" + mask + "}";
    }
}
