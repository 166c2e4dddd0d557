package pay.plugin.core.config;

/**
 * The pay server's trade URLs (form requests, and the RSA-encrypted SK001 request). Set from the
 * SDK's pay domain by the pay start (SDKPayManager) before the plugin is opened.
 */
public final class ServerUrls {
    public static String tradeUrl;
    public static String secureTradeUrl;

    public static void use(String payBaseUrl) {
        tradeUrl = payBaseUrl + "/plugin/trade";
        secureTradeUrl = payBaseUrl + "/plugin/secure";
    }
}
