/*
 * A final request that adds only the initYidun path to the inherited base URL.
 */
package app.login.request

class InitYidunRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/initYidun"
    }
}
