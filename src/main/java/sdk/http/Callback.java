package sdk.http;

/**
 * Result of one HttpClient request. A 2xx reply goes to onSuccess; any other reply, and a failure
 * with no reply (code 0, body null), goes to onFailure.
 */
public abstract class Callback {
    public void onSuccess(int code, String body) {
    }

    public abstract void onFailure(int code, String body, Throwable error);
}
