/*
 * VerificationPresenter.checkIdentity builds a fresh instance of this request for each call.
 */
package app.login.request

class VerifyCodeV3Request : BaseUserRequest() {


    override fun setUrl(): String {
        return "/api/user/verifyCodeV3"
    }
}
