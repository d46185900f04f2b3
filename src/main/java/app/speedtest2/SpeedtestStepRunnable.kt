/*
 * Runs one of several UI or test-start actions on a SpeedTestFragment, chosen by the step number
 * it was built with, and reads and writes only that fragment's fields and the objects reached from
 * them. Step 0 loads the performance requirements into performanceRater, and step 3 later reads
 * them to size the ping, download and upload circles, so step 0 must run first. Step 3 starts a
 * test. It clears the running flag, finds and binds the "manual" task's service, then either
 * resumes a saved result's phase or starts the ping test. Any step other than 0 to 4 refreshes the
 * circles for the current test state and posts timeoutRunnable again.
 */
package app.speedtest2

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import app.config2.ConfigModel
import app.config2.TaskItemConfig
import app.db.rows.TaskEntry
import app.bridge.IntentFactory
import location.LocationHelper
import app.util.Logger2
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import monster.MonsterBadge
import performance.PerformanceRating
import phases.TestPhase
import app.map2.MonsterPreferences
import network.listener.TaskRegistry
import model.SpeedTestResult
import schedule.Schedule
import task.ScheduledTask
import app.sdk2.ServiceLocator
import app.ui.Analytics
import app.ui.AppUtils

/**
 * Runs one step of [SpeedTestFragment], chosen by [step]: loading the performance requirements,
 * showing the start button, moving the monster badge, starting a test run, handling the start
 * click, or refreshing the circles of the running phase.
 */

class SpeedtestStepRunnable(val fragment: SpeedTestFragment, val step: Int) : java.lang.Runnable {
    override fun run() {
        // Steps 0 to 4 pick fixed actions, and any other value, such as 5 or -1, falls through to
        // the refresh branch.
        when (step) {
            0 -> {
                // apply calls loadConfig on the config before its requirements are read, so
                // performanceRater gets loaded values.
                val config = Application.getPerformanceConfig().apply {
                    loadConfig()
                }
                fragment.performanceRater = config.requirements
            }
            1 -> {
                with(fragment) {
                    firstRun = true
                    startButton.visibility = View.VISIBLE
                    setNavigationEnabled(true)
                    // The safe call skips a missing badge here, while step 2 uses !! and throws
                    // NullPointerException when monsterBadge is null.
                    monsterBadge?.show()
                }
            }
            2 -> {
                fragment.monsterBadge!!.snapToEdge()
            }
            3 -> {
                fragment.testRunning.set(false)
                // networkTypeName stays "NONE" when there is no active network info or a
                // NullPointerException is caught, for example from a null context. It becomes an
                // empty string when the connectivity service is null.
                var networkTypeName = "NONE"
                try {
                    val connectivityManager =
                        fragment.context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                    networkTypeName =
                        if (connectivityManager == null) ""
                        else connectivityManager.activeNetworkInfo?.typeName
                            ?: networkTypeName
                } catch (e: NullPointerException) {
                    Logger2.logErrorWithTag(e, "SpeedtestFragment")
                }
                Analytics.INSTANCE.trackEvent("speedtest_fragment", "run_speedtest", networkTypeName)
                // Throws when the fragment has no speed test manager, and nothing here catches it.
                val runner = fragment.getSpeedTestManager()!!
                val cache = runner.locationHelper
                // When location is not active, the cached location is cleared so the run does not
                // reuse it.
                if (!LocationHelper.isActive()) {
                    cache.cachedLocation = null
                }
                val preferences = runner.dataSource.preferenceHelper
                val currentContext = preferences.context
                // Look up the "manual" task among the registered entries first, then among the configured tasks
                val taskRegistry = ServiceLocator.sdkComponent.getTaskRegistry()
                // Entries come before otherEntries in the concatenation, so a "manual" entry in
                // entries wins. The mapper runs only when an entry is found.
                var scheduledTask: ScheduledTask? = synchronized(taskRegistry.entries) {
                    val scheduledTaskEntry =
                        (taskRegistry.entries + taskRegistry.otherEntries)
                            .firstOrNull { (it as TaskEntry).name == "manual" } as TaskEntry?
                    if (scheduledTaskEntry == null) null
                    else taskRegistry.entryMapper.map(scheduledTaskEntry) as ScheduledTask?
                }
                // Falls back to the configured task list only when the registry has no "manual"
                // entry.
                if (scheduledTask == null) {
                    val taskConfigSource = ServiceLocator.sdkComponent.getTaskConfigSource()
                    val taskConfig = (taskConfigSource.config as ConfigModel).taskConfig.tasks
                        .firstOrNull { (it as TaskItemConfig).name == "manual" } as TaskItemConfig?
                    scheduledTask =
                        if (taskConfig != null) ServiceLocator.sdkComponent.getTaskConfigMapper().mapConfig(taskConfig)
                        else null
                }

                // intent is null when neither source has a "manual" task, and then no service is
                // bound.
                val intent = scheduledTask?.let {
                    IntentFactory.createServiceIntent(currentContext, it.className, it.taskData, Schedule.NONE)
                }
                // BIND_AUTO_CREATE creates the service if it is not running, and
                // preferences.connection receives the binding callbacks.
                if (intent != null) preferences.context.bindService(
                    intent,
                    preferences.connection,
                    Context.BIND_AUTO_CREATE
                )
                if (fragment.navigationCallbacks != null) {
                    val callback = fragment.navigationCallbacks
                    if (callback != null) {
                        // The cast throws ClassCastException when navigationCallbacks is not a
                        // MainActivity.
                        val activity = fragment.navigationCallbacks as MainActivity
                        activity.testState = MainActivity.SpeedTestState.STARTED
                        // Remove the pending callback from the activity's handler unless the flag is set
                        MonsterPreferences.getInstance()
                        // The pending dismissRunnable is removed only when this flag is false and
                        // both the handler and the runnable exist.
                        if (!MonsterPreferences.getPreferenceFlag("pref_monster_dialog_apps")) {
                            val handler = activity.handler
                            if (handler != null) {
                                val notificationRunnable = activity.dismissRunnable
                                if (notificationRunnable != null) {
                                    handler.removeCallbacks(notificationRunnable)
                                }
                            }
                        }
                    }
                }
                if (AppUtils.isFragmentActive(fragment)) {
                    // For example, a POOR max latency of 300 and an AWESOME max latency of 50 give
                    // a ping circle maximum of 250 and an awesome ping mark of 50.
                    fragment.poorMaxLatency = fragment.performanceRater.getRequirement(PerformanceRating.POOR)
                        .maxLatency
                        .toInt()
                    fragment.awesomeMaxLatency = fragment.performanceRater.getRequirement(PerformanceRating.AWESOME)
                        .maxLatency
                        .toInt()
                    fragment.pingCircle.setMaxValue((fragment.poorMaxLatency - fragment.awesomeMaxLatency).toFloat())
                    fragment.pingCircle.setMaxAwesomePingValue(fragment.awesomeMaxLatency.toFloat())
                    fragment.downloadMaxValue =
                        (fragment.performanceRater.getRequirement(PerformanceRating.AWESOME).minDownload / 1000).toInt()
                    fragment.downloadCircle.setMaxValue(fragment.downloadMaxValue.toFloat())
                    fragment.uploadMaxValue =
                        (fragment.performanceRater.getRequirement(PerformanceRating.AWESOME).minUpload / 1000).toInt()
                    fragment.uploadCircle.setMaxValue(fragment.uploadMaxValue.toFloat())
                }
                // The UI is reset before any saved phase is restored, so the alphas set below are
                // the ones left on screen.
                fragment.resetUi()
                if (LocationHelper.isActive()) {
                    val existingConfig = fragment.locationHelper.cacheStore
                    if (existingConfig != null) {
                        // Resume the phase of the saved test
                        fragment.testResult = SpeedTestResult(existingConfig)
                        var currentPhase = TestPhase.PING
                        // The phase is UPLOAD if any upload speed or bytes exist, else DOWNLOAD if
                        // the download speed is positive, else PING. For example, downloadSpeed
                        // 800 with no upload data gives DOWNLOAD.
                        if (existingConfig.uploadSpeed > 0L || existingConfig.uploadBytes > 0L) {
                            currentPhase = TestPhase.UPLOAD
                        } else if (existingConfig.downloadSpeed > 0L) {
                            currentPhase = TestPhase.DOWNLOAD
                        }
                        // All three meteors are hidden first, so exactly one ends up visible for
                        // the chosen phase.
                        fragment.pingMeteor.alpha = 0.0f
                        fragment.downloadMeteor.alpha = 0.0f
                        fragment.uploadMeteor.alpha = 0.0f
                        if (currentPhase === TestPhase.PING) {
                            fragment.pingMeteor.alpha = 1.0f
                        } else if (currentPhase === TestPhase.DOWNLOAD) {
                            fragment.downloadMeteor.alpha = 1.0f
                        } else {
                            fragment.uploadMeteor.alpha = 1.0f
                        }
                        fragment.updateLatencyPerformance()
                        fragment.pingCircle.setAlpha(1f)
                        fragment.pingLabel.setAlpha(1f)
                        // The upload path repeats the download steps, then also moves the download
                        // and ping labels and shows the upload circle.
                        if (currentPhase === TestPhase.DOWNLOAD) {
                            // movePingLabels is posted rather than called, so it runs from
                            // mainHandler's queue after the direct calls that follow.
                            fragment.mainHandler.post { fragment.movePingLabels() }
                            fragment.updateDownloadPerformance()
                            fragment.downloadCircle.setAlpha(1f)
                            fragment.downloadLabel.setAlpha(1f)
                        } else if (currentPhase === TestPhase.UPLOAD) {
                            fragment.mainHandler.post { fragment.movePingLabels() }
                            fragment.updateDownloadPerformance()
                            fragment.downloadCircle.setAlpha(1f)
                            fragment.downloadLabel.setAlpha(1f)
                            fragment.moveDownloadAndPingLabels()
                            fragment.updateUploadPerformance()
                            fragment.uploadCircle.setAlpha(1f)
                            fragment.uploadLabel.setAlpha(1f)
                        }
                        // A resumed test schedules timeoutRunnable after 1034 ms instead of
                        // calling startPingTest.
                        fragment.mainHandler.postDelayed(fragment.timeoutRunnable, 1034L)
                    } else {
                        fragment.startPingTest()
                    }
                } else {
                    fragment.startPingTest()
                }
                // Reset the progress bar and make it indeterminate
                fragment.testProgressBar.setAlpha(1f)
                // The order matters here: the progress is set to 0 before the bar becomes
                // indeterminate, and set to 2000 after.
                fragment.testProgressBar.setColor(fragment.poorColor)
                fragment.testProgressBar.setProgress(0)
                fragment.testProgressBar.setIndeterminate(true)
                fragment.testProgressBar.setProgress(2000)
            }
            4  -> {
            // Step 4 only passes the start click on to the fragment.
            fragment.onStartClicked()
        }
            else -> {
                // States are matched by enum name strings. PING_RUNNING also refreshes download
                // performance, and unmatched states refresh nothing.
                when (fragment.testState.name) {
                    "PING_RUNNING" -> {
                        fragment.updateLatencyPerformance()
                        fragment.updateDownloadPerformance()
                    }
                    "DOWNLOAD_RUNNING" -> {
                        fragment.updateDownloadPerformance()
                    }
                    "UPLOAD_RUNNING" -> {
                        fragment.updateUploadPerformance()
                    }
                    else -> {}
                }
                // Runs for every state in this branch, so timeoutRunnable is posted again 1034 ms
                // later even when no circle was updated.
                fragment.mainHandler.postDelayed(fragment.timeoutRunnable, 1034L)
                }
        }
    }
}
