/*
 * Uses the unversioned SMS path, while SendSmsV4tRequest covers the v4t sendsms path.
 */
package app.login.request

class SendSmsRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/sendSms"
    }

}
