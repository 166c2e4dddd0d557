/*
 * Holds exit-guide settings as mutable nullable fields, each defaulting to empty or zero.
 */
package com.galravex.cloudphone.bean

data class ExitGuideBean(var id: String? = "",var applicationId: String? = "",var isOpen: Int? = 0,var dailyMaxPopTimes: Int? = 0, var pageUrl : String? = "", var pageName: String? = "")
