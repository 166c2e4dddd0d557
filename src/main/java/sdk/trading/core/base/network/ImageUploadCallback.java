package sdk.trading.core.base.network;

import android.util.Log;

import sdk.http.Callback2;
import sdk.http.Request2;
import sdk.http.RequestBody2;
import sdk.trading.core.base.util.AppState;
import sdk.trading.core.base.util.UploadTask;

/**
 * Uploads the bytes UploadTask produces as image/jpeg by PUT to url. Relies on
 * HttpRequester.client already existing.
 */
public class ImageUploadCallback implements UploadTask.UploadListener {
  public final String url;
  public final Callback2 callback;

  public ImageUploadCallback(HttpRequester requester, String url, Callback2 callback) {
    this.url = url;
    this.callback = callback;
  }

  @Override
  public void onSuccess(byte[] data) {
    RequestBody2.Builder bodyBuilder = new RequestBody2.Builder();
    bodyBuilder.contentType = "image/jpeg";
    bodyBuilder.content = data;
    RequestBody2 body = new RequestBody2(bodyBuilder);
    Request2.Builder builder = new Request2.Builder();
    builder.url = url;
    // This request is sent without the "device" header.
    builder = builder.removeHeader("device");
    builder.method = "PUT";
    builder.body = body;
    Request2 request = new Request2(builder);

    HttpRequester.client.enqueue(request, callback);
  }

  @Override
  public void onError(String error) {
    AppState state = AppState.INSTANCE;
    Log.e("TradingSDK", error);
    if (this.callback != null) {
      this.callback.onFailure(-1, error, null);
    }
  }
}
