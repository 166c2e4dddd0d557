/*
 * Handles the order call itself rather than through buildData: it re-serializes the JSON order
 * text, RSA-encrypts it with the configured public key and posts it to the secure trade URL. It
 * then parses the reply, verifies its signature with that same key and maps responseCode to
 * success or error. Any exception along the way is reported and returned as a timeout result.
 */
package app.net.request;

import com.bramelio.plugin.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import crash.CrashReporter;
import pay.plugin.core.config.KeyConfig;
import pay.plugin.core.config.ServerUrls;
import paysdk.plugin.core.common.error.ErrorCode;
import paysdk.plugin.core.model.status.ResultStatus;
import pay.plugin.core.config.code.ReturnCode;
import paysdk.plugin.core.log.Logger;
import xqj.hyj.xqj.xql.xqj.RsaEncrypter;
import xqj.hyj.xqj.xql.xql.PayRequestTask;
import paysdk.plugin.core.service.task.result.ResponseResult;
import pay.plugin.core.util.codec.Codec;
import paysdk.plugin.core.manager.error.ErrorReporter;
import paysdk.support.android.app.ui.util.ActivityUtil;

public final class OrderRequest extends BaseRequest
{
  public OrderRequest(PayRequestTask task)
  {
    super(task);
  }

  @Override
  public final ResponseResult request(String... args)
  {
    try
    {
      // args[0] must hold the order as JSON text.
      String orderJson = args[0];
      Logger.debug("调用了SK001接口");
      String payload;
      try
      {
        // Round-tripping through JSONObject checks that the text parses; on a parse error payload
        // is set to null.
        payload = new JSONObject(orderJson).toString();
      }
      catch (JSONException e)
      {
        ErrorReporter.sink.report(e);
        e.printStackTrace();
        payload = null;
      }
      Logger.debug(payload);
      String key = KeyConfig.publicKey;
      String encrypted = RsaEncrypter.encrypt(key, payload.getBytes());
      Logger.debug("请求的原始报文 = " + encrypted);
      String reply = postWithRetry(ServerUrls.secureTradeUrl, encrypted);
      // A blank or null reply, including the failure text that postWithRetry turns into null,
      // counts as a timeout.
      if (StringUtils.isBlank(reply))
        return timeoutResponse();
      HashMap<String, String> fields = Codec.parse(reply);
      String signText = Codec.toSignString(fields);
      Logger.debug("验签的报文 = " + signText);
      // A reply whose signature does not match its sign string is rejected as PE011, with that
      // code's own message, before responseCode is read.
      if (!ActivityUtil.verify(signText, (String)fields.get("signature"), key))
      {
        ErrorCode errorCode = ErrorCode.PE011;
        String code = errorCode.name();
        String message = errorCode.getMessage();
        ResponseResult result = this.response;
        result.status = ResultStatus.HANDLE_ERROR;
        result.respCode = result.status.getCode();
        result.errorCode = code;
        result.respMsg = message;
        return result;
      }
      Logger.debug("收到的报文 = " + reply);
      String responseCode = (String)fields.get("responseCode");
      if (!StringUtils.isEquals(ReturnCode.SUCCESS.getCode(), responseCode))
        return buildError(fields);
      return buildSuccess(fields);
    }
    catch (Throwable e)
    {
      // Catching Throwable turns any failure, from encryption through parsing, into a timeout
      // result after it is reported.
      ErrorReporter.sink.report(e);
      e.printStackTrace();
      CrashReporter.report(e);
      return timeoutResponse();
    }
  }

  @Override
  public final String buildData(String... args)
  {
    return null;
  }
}
