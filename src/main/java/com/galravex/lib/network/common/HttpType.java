package com.galravex.lib.network.common;

/**
 * Request method of ApiRequest and BaseRequest. The order matters: sendRequestNew switches on the
 * ordinal, and signing compares toString() with "GET".
 */
public enum HttpType {
    GET, POST, DELETE
}
