/*
 * An open request that AccountPresenter holds as cancelUserRequest, and it adds only a path.
 */
package app.login.request

/**
 *  @desc    : 取消用户请求
 */
open class CancelUserRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/userCancel"
    }

}
