/*
 * The collaborator interfaces are nested inside the record, and each of their methods takes the
 * record as its argument, so one collaborator can serve many records. The record reaches them
 * through c, v, k and l; w and r are its only writable properties, which its users read and set.
 */
package pb

/**
 * A telephony phone-state record, as MultiRoleHolder.reconfigure uses it: its listeners are
 * taken off the recorder and the signal strengths provider and, when the config asks for it,
 * put back, with w telling whether they are on.
 */
interface n {
    val c: PhoneStateRecorder
    /**
     * Nullable, so a record may have no provider and must be checked before use.
     */
    val v: SignalStrengthsProvider?
    var w: Boolean
    var r: Any?
    val k: ConfigHolder
    val l: ServiceStateParser

    fun b()

    /** Registers and unregisters the record's phone-state listeners. */
    interface PhoneStateRecorder {
        fun t(record: n)
        fun n(record: n)
        fun w(record: n)
        fun v(record: n)
    }

    /** Signal strengths and service state; o holds the records it reports to. */
    interface SignalStrengthsProvider {
        val o: MutableCollection<Any?>
        val s: Any?

        fun b(record: n)
        fun c(record: n)
        fun f(record: n)
    }

    /** Holds the current config in t. */
    interface ConfigHolder {
        val t: Any?
    }

    /** Reads a service state into the value kept in r. */
    interface ServiceStateParser {
        fun g(serviceState: Any): Any?
    }
}
