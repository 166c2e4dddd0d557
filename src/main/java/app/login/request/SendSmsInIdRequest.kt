/*
 * A final request that adds only the sendSmsInId path, and the base URL is inherited.
 */
package app.login.request

class SendSmsInIdRequest : BaseUserRequest() {


    override fun setUrl(): String {
        return "/api/user/sendSmsInId"
    }
}
