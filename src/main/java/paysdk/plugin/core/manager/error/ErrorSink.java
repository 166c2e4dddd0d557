package paysdk.plugin.core.manager.error;

/**
 * Where a plugin page reports the end of a payment: success, failure (code and message), an
 * exception (logged only) or a cancel.
 */
public interface ErrorSink {
    void reportSuccess();

    void record(String code, String message);

    void record(Throwable e);

    void reportCancel();
}
