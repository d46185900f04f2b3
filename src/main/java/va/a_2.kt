/*
 * A single method that takes the message text, and each implementer decides where it goes.
 */
package va

/**
 * The log a telephony receiver writes to.
 */
interface a_2 {
    fun a(message: String)
}
