/*
 * Declares only the shape: n and j are untyped values, and e takes a single flag.
 */
package xb

/**
 * A telephony receiver as MultiRoleHolder.reconfigure re-initialises it: one with n set logs to j,
 * then e(false) and d() rebuild it.
 */
interface k_2 {
    val n: Any?
    val j: Any?

    fun e(flag: Boolean)

    fun d()
}
