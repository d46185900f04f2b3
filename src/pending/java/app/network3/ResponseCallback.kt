package app.network3

import app.sdk2.ThreadHelper
import measurement.BatteryTaskRecord
import measurement.LocationTaskRecord
import java.util.concurrent.TimeUnit

/**
 * Mode 0 serves the receiving side; any other mode serves the sending side.
 */
internal class ResponseCallback(
    val owner: UdpTest,
    val mode: Int,
) {
    fun onSuccess(result: UdpResponse?) {
        when (mode) {
            0 -> {
                result.toString()
                val handler = owner.testItem
                // Type 23 means a BatteryTaskRecord target; every other type is cast to
                // LocationTaskRecord and throws ClassCastException if it is not one.
                when (handler.type) {
                    23 -> {
                        val item = handler.target as BatteryTaskRecord
                        if (result != null) {
                            if (!item.isActive) return

                            val res = BatteryTaskRecord.buildResult(item, false, result)
                            item.listener?.notifyResult(item.resultKey, res)
                        }
                    }

                    else -> {
                        val task = handler.target as LocationTaskRecord
                        if (result != null) {
                            val responseIdx = result.row
                            // The response and latency are stored even when the task is no longer
                            // active; only the notification is skipped.
                            task.serverResponses[responseIdx] = result

                            task.serverDelayNanos = result.serverVerificationResponse

                            // A server value of 0 yields no latency entry
                            val latencyNs = if (task.serverDelayNanos != 0L) {
                                // Example: a clock of 2,000 ms is 2,000,000,000 ns; minus a server
                                // value of 1,999,000,000 gives 1,000,000 ns.
                                TimeUnit.MILLISECONDS.toNanos(task.clock.currentTimeMillis()) - task.serverDelayNanos
                            } else {
                                null
                            }

                            task.latencies[responseIdx] = latencyNs

                            if (!task.isActive) {
                                return
                            }

                            val entry = LocationTaskRecord.buildResult(task, false, result)
                            task.listener?.notifyResult(task.resultKey, entry)
                        }
                    }
                }
            }

            else -> {
                result.toString()
                val handler = owner.testItem
                when (handler.type) {
                    23 -> {
                        val item = handler.target as BatteryTaskRecord
                        if (result != null) {
                            if (item.isActive) {
                                val res = BatteryTaskRecord.buildResult(item, true, result)
                                item.listener?.notifyResult(item.resultKey, res)
                            }
                        }
                    }

                    else -> {
                        val info = handler.target as LocationTaskRecord
                        if (result != null) {
                            info.clientResponses[result.row] = result

                            if (!info.isActive) return

                            val data = LocationTaskRecord.buildResult(info, true, result)
                            info.listener?.notifyResult(info.resultKey, data)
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
                // A null exception throws NullPointerException here.
                owner.eventListener.reportError(exc!!, null)
            }

            else -> {
                exc.toString()
                owner.eventListener.reportError(exc!!, null)
            }
        }
    }

    fun startWorkerThread() {
        when (mode) {
            0 -> owner.eventListener.reportEvent("START_RECEIVING_THREAD", null)
            else -> owner.eventListener.reportEvent("START_SENDING_THREAD", null)
        }
    }

    fun onResultsReceived(results: ArrayList<UdpResponse>) {
        when (mode) {
            0 -> {
                results.size
                results.toString()
                ThreadHelper.check()

                // Reverses the caller's list in place, so both the stored copy and the loop below
                // use the reversed order.
                results.reverse()
                val list2 = ArrayList<UdpResponse>(results)
                owner.responsesReceived = list2

                for (res in results) {
                    val colIndex = res.column

                    // Row-major index: row 2, column 3 with width 5 gives slot 13.
                    val flatIndex = res.row * owner.config.width + colIndex
                    owner.responseTimes[flatIndex] = res.value
                }

                // Counted down only after the times are written, so a waiter on the latch sees
                // them filled.
                owner.startLatch.countDown()
            }

            else -> {
                results.size
                results.toString()
                ThreadHelper.check()
                owner.payloadsSent = ArrayList<UdpResponse>(results)

                for (res in results) {
                    // A later payload with the same row overwrites the earlier timestamp.
                    owner.payloadSentTimes[res.row] = res.timestamp
                }

                owner.startLatch.countDown()
            }
        }
    }
}
