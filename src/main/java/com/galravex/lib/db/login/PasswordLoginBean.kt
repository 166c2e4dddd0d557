package com.galravex.lib.db.login

/** A saved password account; time is when it was last used (ms). */
class PasswordLoginBean(var account: String?, var password: String?, var time: Long)
