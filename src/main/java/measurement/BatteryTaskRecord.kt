/*
 * Declares the UDP verification test as a LocationTaskRecord of kind 23 and overrides only its
 * type name.
 */
package measurement

import app.network3.PacketInfo
import app.sensing.DeviceHelper

/**
 * The UDP verification job (UDP_VERIFICATION): the UDP job with UdpTest's handler kind 23, whose
 * result (app.result.NetworkStateTaskRecord) gives each sent packet's response state when the
 * config's verification version is 2.
 */
class BatteryTaskRecord(clock: DeviceHelper, taskName: String) : LocationTaskRecord(clock, taskName, 23) {

    override fun getTestType(): String = "UDP_VERIFICATION"

    companion object {
        /**
         * Hands this task unchanged to LocationTaskRecord's builder, which gets it as a
         * LocationTaskRecord.
         */
        fun buildResult(task: BatteryTaskRecord, sent: Boolean, packet: PacketInfo): String =
            LocationTaskRecord.buildResult(task, sent, packet)
    }
}
