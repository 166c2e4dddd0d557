/*
 * Reports a successful verification with an integer code; it declares no error path.
 */
package com.galravex.login.callback

interface VerificationCallback {
    fun verificationSuccess(code: Int)
}
