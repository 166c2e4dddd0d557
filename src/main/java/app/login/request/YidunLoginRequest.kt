/*
 * A final request that adds only the v4a userYidunLogin path to the inherited base.
 */
package app.login.request

class YidunLoginRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/v4a/userYidunLogin"
    }
}
