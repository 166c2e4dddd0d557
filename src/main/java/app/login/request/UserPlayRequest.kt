/*
 * A final request that adds only the user_play path to the inherited base.
 */
package app.login.request

class UserPlayRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/user_play"
    }
}
