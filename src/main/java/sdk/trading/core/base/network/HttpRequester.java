/*
 * Builds and enqueues HTTP requests on one static client that is created lazily and shared by
 * every instance and by the upload callbacks. Each send method first calls initClient, so the
 * first request creates the client with 30-second timeouts and a default device header. signParams
 * turns a parameter map into a single encrypted field for those requests.
 */
package sdk.trading.core.base.network;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import sdk.http.Callback;
import sdk.http.FormBodyBuilder;
import sdk.http.HttpClient;
import sdk.http.JsonBodyBuilder;
import sdk.http.Request;
import sdk.http.RequestBody;
import sdk.trading.core.base.util.AppConfig;
import sdk.trading.core.base.util.HttpUtil;
import sdk.trading.core.base.util.SignUtil;
import sdk.trading.core.base.util.crypto.RsaUtil;

public class HttpRequester {

  /**
   * Null until initClient runs; code that reads it directly must call initClient first.
   */
  public static HttpClient client;
  public static boolean initialized = false;

  public HttpRequester() {}

  /**
   * An empty URL sends nothing and never invokes the callback.
   */
  public void postJson(String url, Callback callback, Map<String, Object> fields, Map<String, String> headers) {
    if (!TextUtils.isEmpty(url)) {
      initClient();
      RequestBody body = new JsonBodyBuilder.Builder()
          .addAll(fields)
          .build();
      Request.Builder builder = new Request.Builder();
      builder.url = url;
      builder = builder.headers(headers);
      builder.method = "POST";
      builder.body = body;
      Request request = new Request(builder);

      client.enqueue(request, callback);
    }
  }

  /**
   * Sets the method through post(body) rather than through the method field used by the other
   * senders.
   */
  public void postForm(String url, Callback callback, Map<String, Object> fields, Map<String, String> headers) {
    if (!TextUtils.isEmpty(url)) {
      initClient();
      RequestBody body = new FormBodyBuilder.Builder()
          .addAll(fields)
          .build();
      Request.Builder builder = new Request.Builder();
      builder.url = url;
      builder = builder.headers(headers)
          .post(body);
      Request request = new Request(builder);
      client.enqueue(request, callback);
    }
  }

  public static void initClient(){
    if (initialized){
      return;
    }

    HttpClient.Builder builder = new HttpClient.Builder();
    TimeUnit unit = TimeUnit.SECONDS;
    builder.connectTimeout = HttpUtil.checkDuration(30, unit);
    builder.readTimeout = HttpUtil.checkDuration(30, unit);
    if (HttpUtil.isEmpty("device")) {
      throw new NullPointerException("Header key is null or is empty");
    }
    if (builder.headers == null) {
      builder.headers = new HashMap<>();
    }
    HttpUtil.putHeader(builder.headers, "device", "android", false);
    builder.logEnabled = false;
    client = new HttpClient(builder);
    initialized = true;
  }

  public void get(String url, Callback callback, Map<String, Object> fields, Map<String, String> headers) {
    if (!TextUtils.isEmpty(url)) {
      initClient();
      Request.Builder builder = new Request.Builder();
      builder.url = url;
      builder = builder.headers(headers);
      builder.method = "GET";
      builder.params = fields;
      Request request = new Request(builder);

      client.enqueue(request, callback);
    }
  }

  /**
   * Adds an HMAC-SHA1 sign over the sorted query string to the caller's map, then RSA-encrypts the
   * JSON of the whole map and returns a new map holding only rsa_params. An empty map comes back
   * unchanged and unsigned.
   */
  public Map<String, Object> signParams(Map<String, Object> params){
    if (params.isEmpty()) {
      return params;
    }
    Map<String, Object> map = new HashMap<>();
    try {
      String query = SignUtil.buildQueryString(params);

      // 构建 HMAC 对象
      params.put("sign", SignUtil.hmacSha1Hex(query, AppConfig.signKey));

      String rsaParams = RsaUtil.encrypt(new JSONObject(params).toString());
      Log.i("TradingSDK", "p:" + rsaParams);
      map.put("rsa_params", rsaParams);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return map;
  }

}
