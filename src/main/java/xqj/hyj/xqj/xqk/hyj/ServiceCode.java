package xqj.hyj.xqj.xqk.hyj;

/**
 * PayRequestTask copies this onto results that come back marked UNKNOWN_FUNCODE.
 */
public enum ServiceCode {
    REMOTE_SERVICE
}
