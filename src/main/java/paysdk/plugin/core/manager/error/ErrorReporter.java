package paysdk.plugin.core.manager.error;

import com.galravex.pay.callback.PayCallback;

import paysdk.plugin.core.common.error.ErrorCode;
import paysdk.plugin.core.log.Logger;

/**
 * The pay plugin's one result sink. The plugin's pages report here under several names; the one
 * outcome of a pay session goes to the host's listener, set by whoever starts the plugin, which
 * is then dropped so that a second report of the same session reaches nobody. Exceptions are only
 * logged. The last code and message stay readable for the host's callback.
 */
public final class ErrorReporter implements ErrorSink {
    public static final ErrorReporter instance = new ErrorReporter();
    public static final ErrorReporter INSTANCE = instance;
    public static final ErrorReporter sink = instance;

    public static final String PENDING_MESSAGE = "支付未完成";
    public static final String CANCEL_MESSAGE = "支付已取消";

    private PayCallback listener;
    public volatile String lastCode;
    public volatile String lastMessage;

    /** Sets the host listener that receives the next (and only the next) outcome. */
    public synchronized void listen(PayCallback callback) {
        listener = callback;
        lastCode = null;
        lastMessage = null;
    }

    private synchronized PayCallback take() {
        PayCallback callback = listener;
        listener = null;
        return callback;
    }

    private void success() {
        Logger.log("pay result: success");
        lastCode = null;
        lastMessage = null;
        PayCallback callback = take();
        if (callback != null) {
            callback.payResultSuccess();
        }
    }

    private void failure(String code, String message) {
        Logger.log("pay result: " + code + " " + message);
        PayCallback callback = take();
        if (callback != null) {
            lastCode = code;
            lastMessage = message;
            callback.payResultError();
        }
    }

    // success
    public void showSuccess() {
        success();
    }

    @Override
    public void reportSuccess() {
        success();
    }

    // failure with a code
    @Override
    public void record(String code, String message) {
        failure(code, message);
    }

    public void report(String code, String message) {
        failure(code, message);
    }

    // failure without a code
    public void report(String message) {
        failure(ErrorCode.PE004.name(), message);
    }

    public void showFailure() {
        failure(ErrorCode.PE004.name(), ErrorCode.PE004.getMessage());
    }

    public void showFailure(String message) {
        failure(ErrorCode.PE004.name(), message);
    }

    /** The trade is still open (not paid): the session ends without success. */
    public void reportPending() {
        failure(ErrorCode.PE004.name(), PENDING_MESSAGE);
    }

    // cancel
    @Override
    public void reportCancel() {
        failure(ErrorCode.PE004.name(), CANCEL_MESSAGE);
    }

    // exceptions: logged only
    @Override
    public void record(Throwable e) {
        Logger.error("exception: " + e);
    }

    public void report(Throwable e) {
        Logger.error("exception: " + e);
    }
}
