/*
 * Pairs a non-null content string with a Long time value.
 */
package com.galravex.login.bean

class LogBean(var content: String, var time:Long) {

}
