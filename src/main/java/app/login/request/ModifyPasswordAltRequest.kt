/*
 * Returns the same path as ModifyPasswordRequest, and only the class itself differs.
 */
package app.login.request

class ModifyPasswordAltRequest : BaseUserRequest() {


    override fun setUrl(): String {
        return "/api/user/modifyPassword"
    }
}
