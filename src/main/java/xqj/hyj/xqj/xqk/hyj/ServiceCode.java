package xqj.hyj.xqj.xqk.hyj;

/**
 * PayTask2 copies this onto results that come back marked UNKNOWN_FUNCODE.
 */
public enum ServiceCode {
    REMOTE_SERVICE
}
