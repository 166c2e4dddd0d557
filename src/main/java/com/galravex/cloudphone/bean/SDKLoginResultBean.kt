package com.galravex.cloudphone.bean

/**
 * The login result handed to the cloud phone; h5CustomerUrl is its customer-service page.
 */
data class SDKLoginResultBean(var h5CustomerUrl: String? = null)
