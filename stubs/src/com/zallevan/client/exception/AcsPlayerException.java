/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.exception;

/** A player error with its code, the server's message and code, and the request that failed. */
public class AcsPlayerException extends Exception {
    private final int code;
    private final String orgMsg;
    private final String orgCode;
    private String requestUrl;

    public AcsPlayerException(int code, String msg, String orgMsg, String orgCode) {
        super(msg);
        this.code = code;
        this.orgMsg = orgMsg;
        this.orgCode = orgCode;
    }

    public AcsPlayerException setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    public int getCode() {
        return code;
    }

    public String getRequestUrl() {
        return requestUrl;
    }
}
