package com.hy.trading.base.network.bean;

/**
 * The trading SDK's failure report to a BaseApi listener: a code and its message.
 */
public class ResponseBean extends com.galravex.lib.network.net.bean.ResponseBean<Object> {
}
