/*
 * A final request that adds only the editBindingPhone path, and the base URL is inherited.
 */
package app.login.request

class EditBindingPhoneRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/editBindingPhone"
    }
}
