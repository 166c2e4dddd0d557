package com.galravex.campaign.network.bean;

/**
 * The server's reply {"code":..,"msg":..,"data":..} with what the client adds after parsing: the
 * request URL, whether it came from cache, and the server's cache hint.
 */
public class ResponseBean<T> extends com.galravex.lib.network.net.bean.ResponseBean<T> {
    private String requestUrl;
    private boolean cacheEnabled;
    private DataDesc dataDesc;

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public DataDesc getDataDesc() {
        return dataDesc;
    }

    public void setDataDesc(DataDesc dataDesc) {
        this.dataDesc = dataDesc;
    }
}
