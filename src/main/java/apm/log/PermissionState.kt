/*
 * Enum pairing each permission state with a private integer code.
 */
package apm.log

enum class PermissionState(private val value: Int) {

    UNKNOWN(0),
    NO_PERMISSION(1),
    HAS_PERMISSION(2),

}
