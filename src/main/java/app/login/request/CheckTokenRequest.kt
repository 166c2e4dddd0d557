/*
 * A final request that adds only the v4a checkToken path to the inherited base.
 */
package app.login.request

class CheckTokenRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/v4a/checkToken"
    }

}
