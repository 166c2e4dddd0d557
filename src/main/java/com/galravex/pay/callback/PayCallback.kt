/*
 * Pay outcome callback with no arguments for success or failure.
 */
package com.galravex.pay.callback

interface PayCallback {

    fun payResultSuccess()

    fun payResultError()

}
