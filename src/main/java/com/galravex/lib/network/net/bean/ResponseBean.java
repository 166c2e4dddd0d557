/*
 * Holds one server reply with its code, message and typed data; AbsBaseRequest fills it from JSON,
 * or builds one for failures with data left null.
 */
package com.galravex.lib.network.net.bean;

/** The SDK server's reply: {"code":..,"msg":..,"data":..}; code 200 means success. */
public class ResponseBean<T> {
    /**
     * 0 until set.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResponseBean{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
