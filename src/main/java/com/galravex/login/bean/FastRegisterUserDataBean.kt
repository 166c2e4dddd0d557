package com.galravex.login.bean

/**
 * 快速注册用户数据
 */
class FastRegisterUserDataBean {

    /**
     * 账号(平台号)
     */
    var account: String = ""

    /**
     * 密码
     */
    var password: String = ""
}
