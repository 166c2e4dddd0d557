/*
 * Extends LoginV2Request and overrides only its path, using the v4a phone-login one.
 */
package app.login.request

class PhoneLoginV4aRequest : LoginV2Request() {

    override fun setUrl(): String {
        return "/api/user/v4a/phoneLogin"
    }

}
