/*
 * Unlike its siblings, it targets an /api/data path rather than /api/user.
 */
package app.login.request

class FindAntiTextRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/data/findAntiText"
    }
}
