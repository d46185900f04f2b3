/*
 * Two entries with empty endpoint and name; data-class equality makes them equal, so a set keeps
 * one.
 */
package app.config2

/**
 * The default upload servers of the speed test. Their addresses are not in this source, and the
 * defaults must not reach outside the machine, so they are left empty: a config's server list
 * replaces them.
 */
object IdleRules {
    @JvmField
    val FIRST = ExactTaskRecord("", "")

    @JvmField
    val SECOND = ExactTaskRecord("", "")
}
