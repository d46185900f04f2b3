/*
 * A read-only config shape in which section f holds flags a, and a's k and o are read as booleans.
 */
package uc

/**
 * The config that MultiRoleHolder.reconfigure applies: f.a.k turns the telephony listeners back
 * on, and f.a.o has the service state read again.
 */
interface g_2 {
    val f: Section

    interface Section {
        val a: Flags
    }

    interface Flags {
        val k: Boolean
        val o: Boolean
    }
}
