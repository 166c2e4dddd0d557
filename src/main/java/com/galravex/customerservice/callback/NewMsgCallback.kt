package com.galravex.customerservice.callback

/**
 * The host's listener for messages arriving in the customer-service pages.
 */
interface NewMsgCallback {
    /** msgCount: the number of new messages the page reports. */
    fun onNewMsg(msgCount: Int)
}
