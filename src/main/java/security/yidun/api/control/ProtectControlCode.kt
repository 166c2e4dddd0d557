package security.yidun.api.control

/**
 * Commands handed to the anti-cheat engine through HTProtect.ioctl.
 */
enum class ProtectControlCode(val value: Int) {
    /** The config data fetched from the server with the engine's sdkData. */
    Cmd_SetConfigData(1)
}
