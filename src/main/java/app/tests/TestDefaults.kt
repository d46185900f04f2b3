/*
 * Shared test constants, exposed to Java as static fields by @JvmField; the server list is empty
 * and immutable.
 */
package app.tests

import evrovia.TestSize

/**
 * Defaults of the throughput and ping tests. The ping servers are not in this source, and the
 * defaults must not reach outside the machine, so there are none: a config names them.
 */
object TestDefaults {
    @JvmField
    val DEFAULT_TEST_SIZE = TestSize(0)

    @JvmField
    val ICMP_TEST_SERVERS: List<String> = listOf()
}
