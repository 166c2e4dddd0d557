/*
 * A final request that adds only the forgetPasswordV3 path to the inherited base.
 */
package app.login.request

/**
 * @desc    : 忘记密码
 */
class ForgetPasswordRequest : BaseUserRequest() {


    override fun setUrl(): String {
        return "/api/user/forgetPasswordV3"
    }
}
