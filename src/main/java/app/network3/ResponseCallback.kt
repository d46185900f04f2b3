/*
 * Receives callbacks from the UDP test's worker threads and writes their results into the owning
 * UdpTest and its task record. Mode 0 is the receiving side and passes false to buildResult; any
 * other mode is the sending side and passes true. Per-packet results go to a BatteryTaskRecord
 * when the item's kind is 23, otherwise to a LocationTaskRecord, and progress is reported only
 * while that record is active. Final result lists fill the owner's timing arrays and then count
 * down startLatch, which releases code waiting on the owner.
 */
package app.network3

import app.sdk2.ThreadHelper
import measurement.BatteryTaskRecord
import measurement.LocationTaskRecord
import java.util.concurrent.TimeUnit

class ResponseCallback(
    val owner: UdpTest,
    val mode: Int,
) {
    fun onSuccess(result: PacketInfo?) {
        when (mode) {
            0 -> {
                result.toString()
                // testItem must be set before any callback arrives, and its target must match the
                // kind, or the cast below throws.
                val handler = owner.testItem!!
                when (handler.kind) {
                    23 -> {
                        val item = handler.target as BatteryTaskRecord
                        if (result != null) {
                            if (!item.isActive) return

                            val res = BatteryTaskRecord.buildResult(item, false, result)
                            item.getListener()?.onProgress(item.getTestType(), res)
                        }
                    }

                    else -> {
                        val task = handler.target as LocationTaskRecord
                        if (result != null) {
                            val responseIdx = result.row
                            // The response and its latency are stored before the isActive check,
                            // so they are kept even after the task stops reporting progress.
                            task.serverResponses[responseIdx] = result

                            task.serverDelayNanos = result.serverVerificationResponse

                            // A server value of 0 yields no latency entry
                            val latencyNs = if (task.serverDelayNanos != 0L) {
                                // Example: at a clock reading of 1000 ms (1_000_000_000 ns) and a
                                // server value of 999_000_000, the stored latency is 1_000_000 ns.
                                TimeUnit.MILLISECONDS.toNanos(task.clock.getCurrentTimeInMillis()) - task.serverDelayNanos
                            } else {
                                null
                            }

                            task.latencies[responseIdx] = latencyNs

                            if (!task.isActive) {
                                return
                            }

                            val entry = LocationTaskRecord.buildResult(task, false, result)
                            task.getListener()?.onProgress(task.getTestType(), entry)
                        }
                    }
                }
            }

            else -> {
                result.toString()
                val handler = owner.testItem!!
                when (handler.kind) {
                    23 -> {
                        val item = handler.target as BatteryTaskRecord
                        if (result != null) {
                            if (item.isActive) {
                                val res = BatteryTaskRecord.buildResult(item, true, result)
                                item.getListener()?.onProgress(item.getTestType(), res)
                            }
                        }
                    }

                    else -> {
                        val info = handler.target as LocationTaskRecord
                        if (result != null) {
                            // As on the receiving side, the client response is stored whether or
                            // not the task is still active.
                            info.clientResponses[result.row] = result

                            if (!info.isActive) return

                            val data = LocationTaskRecord.buildResult(info, true, result)
                            info.getListener()?.onProgress(info.getTestType(), data)
                        }
                    }
                }
            }
        }
    }

    fun onError(exc: Exception?) {
        when (mode) {
            0 -> {
                exc.toString()
                // A null exception throws here; otherwise both modes report the same message
                // through the logger's listener.
                owner.logger.getListener()?.onError(owner.logger.getTestType(), exc!!.toString())
            }

            else -> {
                exc.toString()
                owner.logger.getListener()?.onError(owner.logger.getTestType(), exc!!.toString())
            }
        }
    }

    fun startWorkerThread() {
        when (mode) {
            // The thread label depends only on mode: receiving for 0, sending for any other value.
            0 -> owner.logger.startTest("START_RECEIVING_THREAD", emptyArray())
            else -> owner.logger.startTest("START_SENDING_THREAD", emptyArray())
        }
    }

    fun onResultsReceived(results: ArrayList<PacketInfo>) {
        when (mode) {
            0 -> {
                results.size
                results.toString()
                ThreadHelper.check()

                // The caller's list is reversed in place, and the copy is taken afterwards, so
                // responsesReceived holds the reversed order.
                results.reverse()
                val list2 = ArrayList<PacketInfo>(results)
                owner.responsesReceived = list2

                for (res in results) {
                    val colIndex = res.column

                    // Row-major index: row 2, column 3 with echo factor 5 gives slot 13.
                    val flatIndex = res.row * owner.config.echoFactor + colIndex
                    owner.responseTimes[flatIndex] = res.value
                }

                // Each call counts the latch down exactly once, whichever mode it runs in.
                owner.startLatch.countDown()
            }

            else -> {
                results.size
                results.toString()
                ThreadHelper.check()
                // Unlike the received list, the sent list is copied in its original order.
                owner.payloadsSent = ArrayList<PacketInfo>(results)

                for (res in results) {
                    // Send times are indexed by row alone, so a later packet with the same row
                    // overwrites an earlier one.
                    owner.payloadSentTimes[res.row] = res.timestamp
                }

                owner.startLatch.countDown()
            }
        }
    }
}
