package com.galravex.campaign.network;

public class HttpConstant {
    public static String BASE_DOMAIN = "campaign.example";

    public static String rootUrl;
    public static String tradeUrl;

    static {
        // URLs are fixed once at class load. Any AppEnv.CUR_ENV other than TEST or PRE selects
        // production, and later env changes are not picked up.
        setUrl();
    }

    private static void setUrl() {
        if (AppEnv.CUR_ENV == NetworkEnvType.TEST) {
            //测试环境
            rootUrl = "https://api-dev.campaign.example";
            tradeUrl = "http://trade-test.campaign.example";
        } else if (AppEnv.CUR_ENV == NetworkEnvType.PRE) {
            //预发布环境
            rootUrl = "https://api-pre.campaign.example";
            tradeUrl = "https://trade-pre.campaign.example";
        } else {
            //正式环境
            rootUrl = "https://api.campaign.example";
            tradeUrl = "https://trade.campaign.example";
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
