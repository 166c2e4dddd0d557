/*
 * Holds a user id and a server id, both set through the constructor into public fields that stay
 * mutable; toString prints each value in quotes.
 */
package com.galravex.apm.bean;

public class ApmOptions {
    public String userId;
    public String serverId; // 服务器Code

    public ApmOptions(String userId, String serverId) {
        this.userId = userId;
        this.serverId = serverId;
    }

    @Override
    public String toString() {
        return "ApmOptions{" +
                "userId='" + userId + '\'' +
                ", serverId='" + serverId + '\'' +
                '}';
    }
}
