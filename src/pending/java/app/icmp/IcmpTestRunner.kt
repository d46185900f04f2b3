/*
 * Holds an ICMP test configuration and a factory object, plus two mutable test-handle slots that
 * both start null.
 */
package app.icmp

import com.google.android.gms.internal.measurement.n4_2

import measurement.IcmpTestHandle

import app.config2.IcmpTestConfig

class IcmpTestRunner(val icmpTestConfig: IcmpTestConfig, val handlerThreadFactory: n4_2) {
    var activeTest: IcmpTestHandle? = null
    var pendingTest: IcmpTestHandle? = null
}
