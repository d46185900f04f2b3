package app.validation

import app.security.SecurityLevel

/**
 * Checks the security token that a UDP echo carries back against the one that was sent.
 */
class KeyValidator {
    /** True when both tokens are there and the echoed one is the sent one. */
    fun verify(sent: ByteArray?, received: ByteArray?, level: SecurityLevel?): Boolean =
        sent != null && received != null && sent.contentEquals(received)
}
