package com.galravex.deal.network;

/**
 * 请求相关常量
 */
public class HttpConstant {
    public static String BASE_DOMAIN = "gamebox.example";
    public static String rootUrl;
    public static String tradeUrl;

    static {
        // The URLs are fixed once, when the class loads. Changing AppEnv.CUR_ENV later has no
        // effect.
        setUrl();
    }

    private static void setUrl() {
        if (AppEnv.CUR_ENV == NetworkEnvType.TEST) {
            rootUrl = "https://charge-game-api-dev.tradeapi.example";
            tradeUrl = "http://test-game-api.tradeapi.example";
        } else if (AppEnv.CUR_ENV == NetworkEnvType.PRE) {
            rootUrl = "https://charge-game-api-pre.tradeapi.example";
            tradeUrl = "https://pre-game-api.tradeapi.example";
        } else {
            rootUrl = "https://charge-game-api.tradeapi.example";
            tradeUrl = "https://game-api.tradeapi.example";
        }
    }

    /**
     * The base URL a request uses: the "gamesdk.server" setting when set, read at each request,
     * otherwise the given environment URL.
     */
    public static String server(String url) {
        String setting = System.getProperty("gamesdk.server");
        return setting == null || setting.isEmpty() ? url : setting;
    }
}
