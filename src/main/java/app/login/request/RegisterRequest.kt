/*
 * A final request that adds only the reg path to the inherited base URL.
 */
package app.login.request

class RegisterRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/reg"
    }
}
