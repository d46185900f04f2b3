/*
 * Maps the config's integer to a level by comparing each constant's code: 1 gives ENCRYPTED, 0
 * gives NONE.
 */
package app.security

/**
 * How the UDP verification packets are protected: the config's verification_packet_encryption.
 */
enum class SecurityLevel(val code: Int) {
    NONE(0),
    ENCRYPTED(1);

    companion object {
        /** An unknown or missing code is NONE. */
        fun fromCode(code: Int?): SecurityLevel = values().firstOrNull { it.code == code } ?: NONE
    }
}
