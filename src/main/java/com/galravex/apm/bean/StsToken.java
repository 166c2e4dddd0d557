/*
 * Data holder for temporary access credentials plus the project, log store, endpoint and platform
 * they relate to. Fields marked @JsonKey carry the JSON key name they pair with, such as
 * SecurityToken. A second credential set sits in the nested TxToken under credentials.
 */
package com.galravex.apm.bean;

import com.urlhttp.annotation.JsonKey;

/**
 * 日志提交统一key
 */
public class StsToken {

    @JsonKey("SecurityToken")
    public String securityToken;

    @JsonKey("AccessKeyId")
    public String accessKeyId;

    @JsonKey("AccessKeySecret")
    public String accessKeySecret;

    /**
     * Kept as the raw string from the payload; nothing here parses it into a time.
     */
    @JsonKey("Expiration")
    public String expiration;

    /**
     * 项目名称
     */
    public String project;

    /**
     * 日志空间名称
     */
    @JsonKey("logstore")
    public String logStore;

    /**
     * 所在的服务商
     */
    public String endpoint;

    /**
     * 平台
     */
    public String platform;

    /**
     * 腾讯云安全token
     */
    @JsonKey("Credentials")
    public TxToken credentials;

    @Override
    public String toString() {
        // credentials is appended through TxToken.toString, or as the text null when the field is
        // unset.
        return "StsToken{" +
                "securityToken='" + securityToken + '\'' +
                ", accessKeyId='" + accessKeyId + '\'' +
                ", accessKeySecret='" + accessKeySecret + '\'' +
                ", expiration='" + expiration + '\'' +
                ", project='" + project + '\'' +
                ", logStore='" + logStore + '\'' +
                ", endpoint='" + endpoint + '\'' +
                ", platform='" + platform + '\'' +
                ", credentials=" + credentials +
                '}';
    }
}
