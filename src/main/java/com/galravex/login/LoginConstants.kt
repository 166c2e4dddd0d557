/*
 * Shared login constants plus two mutable globals: USE_LOGIN, which
 * LoginModuleService.loginModuleInit sets, and isLogin, which LoginModuleService.onResume reads to
 * choose between showing and hiding the LoadingHelper window.
 */
package com.galravex.login

object LoginConstants {

    const val IS_REGISTER = 1

    //登录Result返回值
    const val CODE_LOGIN_RESULT = -1
    //登录请求码
    const val CODE_LOGIN_REQUEST = 1

    //忘记密码界面跳转使用
    const val PASSWORD = "password"
    const val ACCOUNT = "account"


    /**
     * Registration types run 0 to 2; the bind-phone types below reuse 0 and 1 with a separate
     * meaning.
     */
    const val REGISTER_TYPE_TOURIST = 0
    const val REGISTER_TYPE_PASSWORD = 1
    const val REGISTER_TYPE_PHONE = 2
    //修改绑定手机跳转页面使用（0--更换已绑定手机，1--重新绑定新手机）
    const val TYPE_CHANGE_BIND_PHONE = 0
    const val TYPE_BIND_PHONE = 1

    /**
     * 登录相关标识符
     */
    var USE_LOGIN = 0;

    /**
     * 登录相关参数异常错误码
     */
    val LOGIN_PARAMS_ERROR_CODE: Int
        get() = -100

    /**
     * 登录相关参数异常错误信息
     */
    val LOGIN_PARAMS_ERROR_MSG: String
        get() = "登录相关参数异常"


    /**
     * 是否登录
     */
    var isLogin = false
}
