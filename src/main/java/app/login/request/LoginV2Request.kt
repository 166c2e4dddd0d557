/*
 * The class is open and PhoneLoginV4aRequest extends it, replacing this v4a loginv2 path.
 */
package app.login.request

/**
 * @desc    : V2登录
 */
open class LoginV2Request : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/v4a/loginv2"
    }

}
