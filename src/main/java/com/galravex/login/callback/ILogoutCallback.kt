/*
 * Declares a single notification that takes no arguments and signals that the user has logged out.
 */
package com.galravex.login.callback

interface ILogoutCallback {
    fun logout()
}
