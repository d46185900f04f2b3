/*
 * start and finish calls are paired by task id through an in-memory map of collectors, so one run
 * per task is measured at a time. start reads the TX and RX byte counters as the run's baseline.
 * finish removes the collector, reads the same counters again and writes one task_stats row with
 * the differences. Only the side chosen at start, foreground or background, gets the figures.
 */
package repository

import android.net.ConnectivityManager

import app.datausage.TaskDataUsage
import app.datausage.TaskNetworkStatsCollector
import app.db.rows.TaskStatsTableRow
import app.sdk2.ServiceLocator
import app.util.Logger2
import net.milevio.Direction
import net.milevio.NetworkStatsSource
import net.milevio.NetworkType
import net.milevio.TrafficStat
import task.ScheduledTask
import telephony.listener.TelephonyManager2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What each task's runs use of the network, kept in the task_stats table of the SDK's database:
 * a run's start notes the byte counters of the connection it runs on (Wi-Fi's on Wi-Fi, the
 * cell's otherwise) in a TaskNetworkStatsCollector, as foreground ones while the app is on screen
 * and background ones else; its end stores what they grew by (TaskDataUsage), download (RX) and
 * upload (TX). A counter that the device does not keep reads 0.
 */
class TaskStatsRepository(
    private val serviceLocator: ServiceLocator,
    private val dataUsageReader: NetworkStatsSource,
) {
    /**
     * Keyed by task id; a second start before finish replaces the earlier collector, and that
     * earlier run is never recorded.
     */
    private val collectors = HashMap<Long, TaskNetworkStatsCollector>()

    fun start(task: ScheduledTask) {
        val networkStateRepository = serviceLocator.networkStateRepository()
        val collector = TaskNetworkStatsCollector(
            TelephonyManager2(serviceLocator.telephonyManager()), dataUsageReader, serviceLocator.dateTimeRepository(),
            networkStateRepository, task.name, task.excludedFromSdkDataUsageLimits, networkStateRepository.getConnectionType(), true
        )
        // The total is TX plus RX, so download is later derived as total minus upload.
        val upload = bytes(collector, Direction.TX)
        val total = upload + bytes(collector, Direction.RX)
        // Visibility is sampled once here, and the side chosen now holds for the whole run even if
        // the app changes state.
        if (serviceLocator.appVisibilityRepository().isVisible) {
            collector.foregroundStartBytes = total
            collector.foregroundUploadStartBytes = upload
        } else {
            collector.backgroundStartBytes = total
            collector.backgroundUploadStartBytes = upload
        }
        synchronized(collectors) { collectors[task.id] = collector }
    }

    // The end of a run that start saw; another is not counted.
    fun finish(task: ScheduledTask) {
        // Removing under the lock makes a second finish, or one without a start, return with
        // nothing stored.
        val collector = synchronized(collectors) { collectors.remove(task.id) } ?: return
        val upload = bytes(collector, Direction.TX)
        val total = upload + bytes(collector, Direction.RX)
        // A foreground start byte count of -1 is read as unset, which means start filled the
        // background pair.
        val foreground = collector.foregroundStartBytes != -1L
        // Example: start TX 1000, RX 4000 (total 5000); finish TX 1600, RX 9000 (total 10600).
        // This gives used 5600, uploaded 600 and download 5000.
        val used = total - if (foreground) collector.foregroundStartBytes else collector.backgroundStartBytes
        val uploaded = upload - if (foreground) collector.foregroundUploadStartBytes else collector.backgroundUploadStartBytes
        val usage = TaskDataUsage(
            task.name, collector.networkType, collector.networkConnectionType, Logger2.networkGenerationOf(collector.networkType),
            serviceLocator.dateTimeRepository().getCurrentTimeInMillis(), if (foreground) 1 else 0, if (foreground) 0 else 1,
            if (foreground) used else 0L, if (foreground) 0L else used,
            if (foreground) used - uploaded else 0L, if (foreground) 0L else used - uploaded,
            if (foreground) uploaded else 0L, if (foreground) 0L else uploaded,
            collector.excludedFromSdkDataUsageLimits
        )
        // The date uses the device's default time zone, and Locale.US keeps the digits ASCII; byte
        // counts are stored as strings.
        serviceLocator.databaseHelper().insertTaskStats(
            TaskStatsTableRow(
                0L, usage.taskName, usage.networkType, usage.networkConnectionType, usage.networkGeneration.name,
                SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(usage.collectionTime)),
                usage.foregroundExecutionCount, usage.backgroundExecutionCount,
                usage.foregroundDataUsage.toString(), usage.backgroundDataUsage.toString(),
                usage.foregroundDownloadDataUsage.toString(), usage.backgroundDownloadDataUsage.toString(),
                usage.foregroundUploadDataUsage.toString(), usage.backgroundUploadDataUsage.toString(),
                usage.excludedFromSdkDataUsageLimits
            )
        )
    }

    /**
     * The network comes from the connection type captured at start, so finish reads the same
     * counter even if the connection has changed.
     */
    private fun bytes(collector: TaskNetworkStatsCollector, direction: Direction): Long =
        dataUsageReader.getTraffic(
            if (collector.networkConnectionType == ConnectivityManager.TYPE_WIFI) NetworkType.WIFI else NetworkType.CELL,
            direction, TrafficStat.BYTES
        ) ?: 0L
}
