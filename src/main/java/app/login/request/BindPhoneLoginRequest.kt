/*
 * A final request type whose only customization is the bind-phone-login path.
 */
package app.login.request

class BindPhoneLoginRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/bindPhoneLogin"
    }

}
