/*
 * A final request type that adds only the bind-phone path to the base.
 */
package app.login.request

class BindPhoneRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/bindPhone"
    }

}
