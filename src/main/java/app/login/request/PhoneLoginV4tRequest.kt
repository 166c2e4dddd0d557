/*
 * Held by PhoneLoginPresenter as phoneLoginRequest, it supplies the v4t phone-login path.
 */
package app.login.request

class PhoneLoginV4tRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/v4t/phoneLogin"
    }

}
