/*
 * Base for server endpoints: a subclass supplies host and path, and the methods here turn a
 * parameter map into a signed request sent through the shared HTTP client. Each request method
 * adds a timestamp in seconds, signs the map, builds the URL from host plus path and attaches the
 * common headers. It also wraps the listener in a Callback that passes the raw body on success and
 * sends failures through notifyFailure. The upload methods instead hand a file to an UploadTask
 * whose callback performs the PUT.
 */
package sdk.trading.core.base.network;

import android.text.TextUtils;

import com.hy.trading.base.network.bean.ResponseBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import sdk.http.Callback;
import sdk.http.JsonBodyBuilder;
import sdk.http.Request;
import sdk.http.RequestBody;
import sdk.http.handler.ResponseHandler;
import sdk.trading.core.api.ImageUploadApi;
import sdk.trading.core.base.util.AppConfig;
import sdk.trading.core.base.util.AppState;
import sdk.trading.core.base.util.HttpUtil;
import sdk.trading.core.base.util.SignUtil;
import sdk.trading.core.base.util.UploadTask;
import sdk.trading.core.feature.video.VideoUploadApi;

public abstract class BaseApi {

  public final HttpRequester requester = new HttpRequester();
  /**
   * When null, callbackAdapter returns null and requests are sent with no callback, so their
   * results are dropped.
   */
  public ResponseCallback listener;

  public abstract String host();
  public abstract String path();

  /**
   * Adds timestamp to the caller's map and, through signParams, a sign entry too, so the map is
   * changed after the call; an empty path returns with no request and no listener call.
   */
  public void getSigned(Map<String, Object> params){
    if (TextUtils.isEmpty(path())){
      return;
    }
    // Automatically add required fields
    params.put("timestamp", System.currentTimeMillis() / 1000);
    Map<String, Object> signedParams = requester.signParams(params);

    requester.get(baseUrl(), callbackAdapter(), signedParams, commonHeaders());
  }

  /**
   * Same as getSigned but builds the request here, so the given millisecond timeouts apply to this
   * request in place of the client's 30-second defaults.
   */
  public void getWithTimeout(Map<String, Object> params, int connectTimeoutMs, int readTimeoutMs){
    if (TextUtils.isEmpty(path())){
      return;
    }
    params.put("timestamp", System.currentTimeMillis() / 1000);
    Map<String, Object> signedParams = requester.signParams(params);
    String url = baseUrl();
    Callback callback = callbackAdapter();
    Map<String, String> headers = commonHeaders();

    if (!TextUtils.isEmpty(url)) {
      // The shared client must exist before enqueue, so it is created here if needed.
      HttpRequester.initClient();
      Request.Builder builder = new Request.Builder();
      builder.url = url;
      builder = builder.headers(headers);
      builder.method = "GET";
      builder.params = signedParams;
      TimeUnit unit = TimeUnit.MILLISECONDS;
      builder.connectTimeout = HttpUtil.checkDuration(connectTimeoutMs, unit);
      builder.readTimeout = HttpUtil.checkDuration(readTimeoutMs, unit);
      Request request = new Request(builder);
      HttpRequester.client.enqueue(request, callback);
    }
  }

  public void postSigned(Map<String, Object> params){
    if (TextUtils.isEmpty(path())){
      return;
    }
    // Automatically add required fields
    params.put("timestamp", System.currentTimeMillis() / 1000);
    Map<String, Object> signedParams = requester.signParams(params);

    requester.postJson(baseUrl(), callbackAdapter(), signedParams, commonHeaders());
  }

  /**
   * Sends the signed map, which holds only rsa_params, as a form body instead of JSON.
   */
  public void postSignedForm(Map<String, Object> params){
    if (TextUtils.isEmpty(path())){
      return;
    }
    // Automatically add required fields
    params.put("timestamp", System.currentTimeMillis() / 1000);
    Map<String, Object> signedParams = requester.signParams(params);

    requester.postForm(baseUrl(), callbackAdapter(), signedParams, commonHeaders());
  }

  /**
   * Gives the same request as postSigned, with the JSON body built inline.
   */
  public void postSignedJson(Map<String, Object> params){
    if (TextUtils.isEmpty(path())){
      return;
    }
    // Automatically add required fields
    params.put("timestamp", System.currentTimeMillis() / 1000);
    Map<String, Object> signedParams = requester.signParams(params);
    String url = baseUrl();
    Callback callback = callbackAdapter();
    Map<String, String> headers = commonHeaders();

    if (!TextUtils.isEmpty(url)) {
      HttpRequester.initClient();
      RequestBody body = new JsonBodyBuilder.Builder()
          .addAll(signedParams)
          .build();
      Request.Builder builder = new Request.Builder();
      builder.url = url;
      builder = builder.headers(headers);
      builder.method = "POST";
      builder.body = body;
      Request request = new Request(builder);
      HttpRequester.client.enqueue(request, callback);
    }
  }

  /**
   * The sign covers the query string of every entry present, timestamp included, and is computed
   * before sign itself is added. If signing throws, the exception is printed and the map is still
   * posted without a sign.
   */
  public void postSignedRaw(Map<String, Object> params){
    if (TextUtils.isEmpty(path())){
      return;
    }
    // Automatically add required fields
    params.put("timestamp", System.currentTimeMillis() / 1000);

    // Signs the parameters in place; they are sent unencrypted
    if (!params.isEmpty()) {
      try {
        params.put("sign", SignUtil.hmacSha1Hex(SignUtil.buildQueryString(params), AppConfig.signKey));
        new JSONObject(params).toString();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    requester.postJson(baseUrl(), callbackAdapter(), params, commonHeaders());
  }

  /**
   * Plain concatenation with no separator added: host "h" and path "/p" give "h/p".
   */
  public final String baseUrl() {
      return host() + path();
  }

  public String transform(String string){
    return string;
  }

  /**
   * Only usable on ImageUploadApi instances, since for any other subclass the cast throws
   * ClassCastException. A null image or empty URL sends nothing, and exceptions are only printed,
   * so the listener hears nothing of them.
   */
  public void uploadImage(File image){
    if (TextUtils.isEmpty(((ImageUploadApi) this).apiPath)){
      return;
    }
    String url = baseUrl();
    Callback callback = callbackAdapter();
    if (!TextUtils.isEmpty(url) && image != null) {
      HttpRequester.initClient();
      try {
        new UploadTask(new ImageUploadCallback(requester, url, callback)).execute(new File[]{image});
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Unlike uploadImage, a thrown exception is also reported to the callback with code -1; the same
   * cast rule applies, here with VideoUploadApi.
   */
  public void uploadFile(File video){
    String path = ((VideoUploadApi) this).apiPath;
    if (TextUtils.isEmpty(path)){
      return;
    }
    String url = baseUrl();
    Callback callback = callbackAdapter();
    if (!TextUtils.isEmpty(url)) {
      HttpRequester.initClient();
      try {
        new UploadTask(new VideoUploadCallback(requester, url, callback)).execute(new File[]{video});
      } catch (Exception e) {
        e.printStackTrace();
        if (callback != null) {
          callback.onFailure(-1, e.getMessage(), null);
        }
      }
    }
  }

  public final Map<String, String> commonHeaders(){
    Map<String,String> map = new HashMap<>();
    map.put("X-AppId", AppConfig.appId);
    map.put("X-ToKen", AppState.token);
    map.put("X-PTJYH-SDK-Version", "1.7.5");
    Boolean isGray = AppState.grayEnv;
    // Only Boolean.TRUE gives "gray"; null or false give an empty value.
    map.put("X-Env", isGray != null && isGray?"gray":"");

    return map;
  }

  /**
   * The status code is dropped on success; only the body string reaches the listener.
   */
  public final Callback callbackAdapter(){
    if (listener ==null){
      return null;
    }
    return new Callback() {
      @Override
      public void onSuccess(int code, String body) {
        listener.onRequestSuccess(body);
      }

      @Override
      public void onFailure(int code, String body, Throwable error) {
        // Code 0 becomes -1 so that notifyFailure attaches the -1 message.
        BaseApi.notifyFailure(BaseApi.this, code == 0 ? -1 : code);
      }
    };
  }

  /**
   * Only -2 and -1 get a message; any other code, such as 500, is passed on with an empty message.
   * Does nothing when there is no listener.
   */
  public static void notifyFailure(BaseApi api, int code){
    if (api.listener!=null){
      ResponseBean responseBean = new ResponseBean();
      responseBean.setCode(code);
      String message = "";
      if (code == -2) {
        message = "数据异常";
      } else if (code == -1) {
        message = "请求失败";
      }
      responseBean.setMsg(message);
      api.listener.onRequestDefeat(responseBean);
    }
  }

  /**
   * Both base methods throw NullPointerException through throw null, so a subclass must override
   * whichever one it expects to be called.
   */
  public static class ResponseCallback<T> extends ResponseHandler<T> {
    public void onRequestSuccess(T result) { throw null; }
    public void onRequestDefeat(ResponseBean responseBean) { throw null; }
  }
}
