/*
 * Reports a successful identification with an integer age status, the same kind of value LoginBean
 * holds as ageStatus.
 */
package com.galravex.login.callback

interface IIdentificationCallback {
    fun identificationSuccess(ageStatus: Int)
}
