/*
 * Stand-in for part of the cloud-game vendor SDK, which no registry serves: only the members the
 * cloud-phone player (com.zallevan.client.player, com.sq.sdk.cloudgame) calls.
 */
package com.zallevan.client.request.cpc.resp;

/** The ready check's data: status 1 ready, 0 not yet, others a reason. */
public class RespDataBean {
    private int status;

    public int getStatus() {
        return status;
    }
}
