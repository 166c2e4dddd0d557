package com.bramelio.plugin.manager.route.dto;

import java.io.Serializable;

/**
 * What the pay page is opened with (extra REQUEST_PARAMS): the plugin channel to pay through.
 */
public class RequestParams implements Serializable {
    public String payChannelType;
}
