/*
 * Template for payment-server calls: request publishes a progress message, takes the raw reply
 * from the subclass's buildData, parses it into form fields and classifies it through
 * timeoutResponse, buildError or buildSuccess. Those three fill and return the one ResponseResult
 * made in the constructor, so repeated calls on an instance overwrite the same object.
 * postWithRetry is the shared sender that subclasses call from buildData.
 */
package app.net.request;

import android.text.TextUtils;

import com.bramelio.plugin.utils.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;

import paysdk.plugin.core.common.error.ErrorCode;
import paysdk.plugin.core.model.status.ResultStatus;
import pay.plugin.core.config.code.ReturnCode;
import paysdk.plugin.core.log.Logger;
import pay.plugin.core.net.HttpClient;
import xqj.hyj.xqj.xql.xql.PayRequestTask;
import paysdk.plugin.core.service.task.request.base.Requester;
import paysdk.plugin.core.service.task.result.ResponseResult;
import pay.plugin.core.util.codec.Codec;
import paysdk.plugin.core.manager.error.ErrorReporter;

public abstract class BaseRequest
  implements Requester
{
  public PayRequestTask task;
  public ResponseResult response = null;
  public Codec codec = null;

  public BaseRequest(PayRequestTask task)
  {
    this.task = task;
    this.response = new ResponseResult();
    this.codec = Codec.create();
  }

  // Performs the network call for this request type; null means no usable reply.
  public abstract String buildData(String... args);

  /**
   * Requires a responseCode entry. If responseMsg exists it is URL-decoded and split, so code E01
   * with message "bad card" yields errorCode E01 and respMsg "bad card"; otherwise the PE011
   * fallback applies.
   */
  public final ResponseResult buildError(HashMap<String, String> fields)
  {
    String responseCode = (String)fields.get("responseCode");
    String[] codeAndMessage;
    if (responseCode.equals("A002") ? fields.containsKey("responseMsg") : fields.containsKey("responseMsg"))
      codeAndMessage = splitCode(responseCode, URLDecoder.decode((String)fields.get("responseMsg")));
    else
      codeAndMessage = new String[] { ErrorCode.PE011.name(), "未知错误" };
    ResponseResult result = this.response;
    result.status = ResultStatus.HANDLE_ERROR;
    result.respCode = responseCode;
    result.errorCode = codeAndMessage[0];
    result.respMsg = codeAndMessage[1];
    result.mask = fields;
    return result;
  }

  /**
   * Anything but the success code counts as failure; responseCode must be present.
   */
  public boolean isFailed(HashMap<String, String> fields)
  {
    if (!((String)fields.get("responseCode")).equals(ReturnCode.SUCCESS.getCode()))
      return true;
    return false;
  }

  public final ResponseResult buildSuccess(HashMap<String, String> fields)
  {
    String responseCode = (String)fields.get("responseCode");
    ResponseResult result = this.response;
    result.status = ResultStatus.HANDLE_SUCCESS;
    result.respCode = responseCode;
    result.mask = fields;
    return result;
  }

  // Splits a "code#message" text, prefixing the given code when the message has none.
  public static String[] splitCode(String code, String message)
  {
    // Example: code A1 with message "y" becomes "A1#y" and splits into A1 and y; "x#y" is left as
    // it is.
    if ((!message.contains("#")) && (!TextUtils.isEmpty(code)))
      message = code + "#" + message;
    String[] parts = message.split("#");
    // Other splits, such as "a#b#c", or "y" with an empty code, give PE011 with the whole message.
    if (parts.length == 2)
      return parts;
    return new String[] { ErrorCode.PE011.name(), message };
  }

  public final ResponseResult timeoutResponse()
  {
    ResponseResult result = this.response;
    result.status = ResultStatus.HANDLE_NET_TIME_OUT;
    result.respCode = result.status.getCode();
    result.errorCode = "PE002";
    result.respMsg = "网络通讯超时";
    return result;
  }

  @Override
  public ResponseResult request(String... args)
  {
    this.task.publish("订单处理中...");
    // A null body is reported as a network timeout instead of being parsed.
    String body = buildData(args);
    if (body == null)
      return timeoutResponse();
    HashMap<String, String> fields = StringUtils.parseFormString(body, true);
    if (isFailed(fields))
      return buildError(fields);
    return buildSuccess(fields);
  }

  // Sends once, waiting a second after a failed send; null means the send failed.
  public String postWithRetry(String url, String data)
  {
    String reply = null;
    // A single pass: at most one post and one one-second pause.
    for (int i = 0; i <= 0; i++)
    {
      Logger.debug("url = " + url + "     data = " + data);
      reply = HttpClient.post(url, data);
      // That fixed failure text is handled like no reply.
      if ((reply != null) && (!reply.equals("中小开发者HTTPS服务通讯失败")))
      {
        Logger.debug("接收到原报文: " + reply);
        return reply;
      }
      Logger.debug("重发消息次数:1");
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException e)
      {
        ErrorReporter.sink.report(e);
      }
    }
    // The failure text becomes null, so callers only need to test for null.
    if ("中小开发者HTTPS服务通讯失败".equals(reply))
      return null;
    return reply;
  }
}
