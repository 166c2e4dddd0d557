/*
 * An open request that customizes nothing but the loadSdkData path.
 */
package app.login.request

open class LoadSdkDataRequest : BaseUserRequest() {

    override fun setUrl(): String {
        return "/api/user/loadSdkData"
    }
}
