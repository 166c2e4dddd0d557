/*
 * The class is open, so a subclass may replace this path, and the base URL is inherited.
 */
package app.login.request

// 盒子登录
open class BoxLoginRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/boxLogin"
    }
}
