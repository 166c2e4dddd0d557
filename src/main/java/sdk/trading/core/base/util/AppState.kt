package sdk.trading.core.base.util

/**
 * The trading SDK's session state: the user token (X-ToKen) and whether the gray environment is on.
 */
object AppState {
    @JvmField
    var token: String = ""

    @JvmField
    var grayEnv: Boolean? = null
}
