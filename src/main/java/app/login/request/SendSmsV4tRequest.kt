/*
 * The v4t counterpart of SendSmsRequest, and only its path is set here.
 */
package app.login.request

class SendSmsV4tRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/v4t/sendsms"
    }
}
