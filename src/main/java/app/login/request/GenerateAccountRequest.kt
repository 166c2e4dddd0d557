/*
 * An open request whose only customization is its generateAccountAndPassword path.
 */
package app.login.request

/**
 * @desc    : 生成账号和密码
 */
open class GenerateAccountRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/generateAccountAndPassword"
    }
}
