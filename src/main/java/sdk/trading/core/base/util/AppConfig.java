package sdk.trading.core.base.util;

/**
 * The trading SDK's app id (sent as X-AppId) and its HMAC-SHA1 signing key, set by the host.
 */
public final class AppConfig {
    public static String appId = "";
    public static String signKey = "";

    private AppConfig() {
    }
}
