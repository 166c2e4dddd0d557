package com.galravex.deal.network.bean;

/**
 * The server's cache hint beside a reply's data.
 */
public class DataDesc {
    private boolean latestData;

    public boolean isLatestData() {
        return latestData;
    }

    public void setLatestData(boolean latestData) {
        this.latestData = latestData;
    }
}
