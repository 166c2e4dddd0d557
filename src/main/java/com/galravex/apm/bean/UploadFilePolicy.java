/*
 * Carries file upload parameters: an endpoint, platform and key, plus two separate groups of
 * signing fields. One group is ossAccessKeyId, policy and signature; the other is the four
 * q-prefixed fields. Each object may fill either group, and toString prints them all.
 */
package com.galravex.apm.bean;

import com.urlhttp.annotation.JsonKey;

/**
 * 文件上传参数
 */
public class UploadFilePolicy {
    public String endpoint; // 所在的服务商

    @JsonKey("OSSAccessKeyId")
    public String ossAccessKeyId;

    public String policy;
    public String key;

    @JsonKey("Signature")
    public String signature;

    /**
     * 平台
     */
    public String platform;


    @JsonKey("q-sign-algorithm")
    public String qSignAlgorithm;

    @JsonKey("q-ak")
    public String qAk;

    @JsonKey("q-key-time")
    public String qKeyTime;

    @JsonKey("q-signature")
    public String qSignature;

    @Override
    public String toString() {
        // The label reads Policy rather than the class name, and key is printed after signature,
        // not in declaration order.
        return "Policy{" +
                "endpoint='" + endpoint + '\'' +
                ", ossAccessKeyId='" + ossAccessKeyId + '\'' +
                ", policy='" + policy + '\'' +
                ", signature='" + signature + '\'' +
                ", key='" + key + '\'' +
                ", qSignAlgorithm='" + qSignAlgorithm + '\'' +
                ", qAk='" + qAk + '\'' +
                ", qKeyTime='" + qKeyTime + '\'' +
                ", qSignature='" + qSignature + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
