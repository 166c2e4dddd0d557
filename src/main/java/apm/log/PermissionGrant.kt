/*
 * Enum pairing each permission grant result with a private integer code.
 */
package apm.log

enum class PermissionGrant(private val value: Int) {

    UNKNOWN(0),
    NO_PERMISSION(1),
    HAS_PERMISSION(2),
}
