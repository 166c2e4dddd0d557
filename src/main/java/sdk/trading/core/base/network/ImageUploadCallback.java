/*
 * Receives the bytes an UploadTask produced from the image and sends them as a JPEG body in a PUT
 * to the stored URL through the shared client, or reports an error string to the callback as code
 * -1.
 */
package sdk.trading.core.base.network;

import android.util.Log;

import sdk.http.Callback;
import sdk.http.Request;
import sdk.http.RequestBody;
import sdk.trading.core.base.util.UploadTask;

public class ImageUploadCallback implements UploadTask.UploadListener {
  public final String url;
  public final Callback callback;

  public ImageUploadCallback(HttpRequester requester, String url, Callback callback) {
    this.url = url;
    this.callback = callback;
  }

  @Override
  public void onSuccess(byte[] data) {
    RequestBody.Builder bodyBuilder = new RequestBody.Builder();
    bodyBuilder.contentType = "image/jpeg";
    bodyBuilder.content = data;
    RequestBody body = new RequestBody(bodyBuilder);
    Request.Builder builder = new Request.Builder();
    builder.url = url;
    // Asks the builder to remove the device header, the one initClient puts on the client.
    builder = builder.removeHeader("device");
    builder.method = "PUT";
    builder.body = body;
    Request request = new Request(builder);

    HttpRequester.client.enqueue(request, callback);
  }

  @Override
  public void onError(String error) {
    Log.e("TradingSDK", error);
    if (this.callback != null) {
      this.callback.onFailure(-1, error, null);
    }
  }
}
