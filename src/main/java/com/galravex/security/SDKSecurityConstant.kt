/*
 * Empty singleton object that declares no members or constants.
 */
package com.galravex.security

object SDKSecurityConstant
