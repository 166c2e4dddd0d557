/*
 * Enum pairing each operation status with a private integer code.
 */
package apm.log

enum class OperationStatus(private val value: Int) {
    UNKNOWN(0),
    DONE(1),
}
