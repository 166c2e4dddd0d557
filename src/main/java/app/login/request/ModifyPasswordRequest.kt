/*
 * Shares its modifyPassword path with ModifyPasswordAltRequest, and the base URL is inherited.
 */
package app.login.request

class ModifyPasswordRequest : BaseUserRequest() {


    override fun setUrl(): String {
        return "/api/user/modifyPassword"
    }
}
