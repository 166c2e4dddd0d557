/*
 * A sibling of VerifyCodeV3Request that differs only in its verifyCodeV2 path.
 */
package app.login.request

class VerifyCodeV2Request : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/verifyCodeV2"
    }
}
