/*
 * A final request that adds only its changePwd path to the inherited base.
 */
package app.login.request

class ChangePasswordRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/changePwd"
    }

}
