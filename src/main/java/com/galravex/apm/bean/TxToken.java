/*
 * Holds a token and a temporary secret id and key pair, each tied by @JsonKey to its capitalised
 * JSON name; StsToken nests it as its credentials field.
 */
package com.galravex.apm.bean;

import com.urlhttp.annotation.JsonKey;

/**
 * 腾讯云单独判断
 */
public class TxToken {
    @JsonKey("Token")
    public String token;

    @JsonKey("TmpSecretId")
    public String tmpSecretId;

    @JsonKey("TmpSecretKey")
    public String tmpSecretKey;

    @Override
    public String toString() {
        return "TxToken{" +
                "token='" + token + '\'' +
                ", tmpSecretId='" + tmpSecretId + '\'' +
                ", tmpSecretKey='" + tmpSecretKey + '\'' +
                '}';
    }
}
