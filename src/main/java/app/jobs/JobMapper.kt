/*
 * Takes the ICMP figures from the result by its class and fills every other column with a fixed
 * value.
 */
package app.jobs

import app.db.rows.EcqTableRow
import app.icmp.IcmpPingTestResult
import app.icmp.IcmpTestResult
import task.ScheduledTask

/**
 * Maps an ECQ job's result to its row of the ecq table: the task's name, when the result was
 * made and its type (ecqTestType 0 for an ICMP job, 1 for a server response job), and an ICMP
 * job's average latency and status. The figures that the job does not measure stay 0 with the
 * status -1, and the connection's fields are empty.
 */
class JobMapper {
    fun map(task: ScheduledTask, type: String, result: Any?): EcqTableRow {
        // Both ICMP result classes give their average latency, or 0.0 when it is null, with their
        // status. Any other result, null included, gives 0.0 and -1.
        val (icmp, icmpStatus) = when (result) {
            is IcmpPingTestResult -> (result.latencyAverage ?: 0.0) to result.testStatus
            is IcmpTestResult -> (result.latencyAverage ?: 0.0) to result.testStatus
            else -> 0.0 to -1
        }
        // ecqTestType is 0 only when type starts with "THROUGHPUT_ICMP". The id 0 is never stored,
        // because DatabaseTable.toContentValues leaves id out.
        return EcqTableRow(
            0L, task.name, System.currentTimeMillis(), -1,
            0.0, -1, 0.0, -1, 0.0, -1, 0.0, 0.0, icmp, icmpStatus, 0, 0.0, 0.0,
            if (type.startsWith("THROUGHPUT_ICMP")) 0 else 1,
            "", 0L, "", "", -1,
        )
    }
}
