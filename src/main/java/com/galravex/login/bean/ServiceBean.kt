/*
 * Holds a chat service type and number as lateinit strings, so reading either before it is
 * assigned throws.
 */
package com.galravex.login.bean

class ServiceBean {
    lateinit var chat_service_type:String
    lateinit var chat_service_number:String


}
