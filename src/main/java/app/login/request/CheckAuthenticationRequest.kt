/*
 * An open request held by AccountPresenter as authCheckRequest, and only its path differs.
 */
package app.login.request

/**
 * @desc    : 实名认证
 */
open class CheckAuthenticationRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/cheackAuthentication"
    }

}
