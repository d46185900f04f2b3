/*
 * Dispatches every broadcast on the type fixed at construction and casts target to the owner that
 * branch expects, so a type paired with the wrong target throws on its first broadcast. Branch 2
 * accepts only the measurement triggers action and, behind a feature flag, schedules a task.
 * Branch 4 replays a telephony monitor's stored service state. Branch 5 derives a network type
 * code from the active connection and display info and hands it to a NetworkTypeObserver. Branch 7
 * turns connectivity changes into a NetworkEvent. The rest forward to a callback, a location
 * refresh, an executor or an audio capability reader.
 */
package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import androidx.activity.j_2
import app.measurement.AppComponents
import app.measurement.FeatureFlags
import app.network.state.NetworkEvent
import app.sdk2.DeviceSdk
import app.telephony.LocationService
import app.telephony.NetworkTypeListener
import app.telephony.TelephonyNetworkMonitor
import app.ui.AppUtils
import audio.AudioCapabilityReader
import callback.BroadcastCallback
import com.google.android.gms.internal.measurement.f4_2
import com.google.android.gms.internal.measurement.m9_2
import connectivity.ConnectivityMonitor
import io.sentry.android.replay.util.d_2
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import networktype.NetworkTypeObserver
import nr.NrState
import routing.RoutedDevice
import telephony.listener.DisplayInfoListener
import work.TaskRunner
import java.util.Objects
import java.util.concurrent.Executor

// One receiver class for several broadcasts; type selects the handler and target holds its owner.
class AppBroadcastReceiver : BroadcastReceiver {
    /**
     * Selects the branch taken in onReceive; values above 7 all fall to the last branch.
     */
    val type: Int
    /**
     * Read on every broadcast and cast to the owner type of the selected branch.
     */
    var target: Any? = null

    /**
     * The no-argument form uses branch 0, which returns early while target is still null.
     */
    constructor() : super() {
        type = 0
    }

    /**
     * Pairs a branch with its owner. Nothing checks that the target matches the type until a
     * broadcast arrives.
     */
    constructor(target: Any?, type: Int) : super() {
        this.type = type
        this.target = target
    }

    /**
     * Shorthand for branch 2 with the components object as target.
     */
    constructor(components: AppComponents) : super() {
        type = 2
        target = components
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (type) {
            // Calls the callback for any intent, without looking at the context or the action.
            1 -> {
                (target as BroadcastCallback).onBroadcast()
                return
            }
            2 -> {
                val components = target as AppComponents
                // Null intent, null action and any action other than the triggers one are each
                // logged as a warning and ignored.
                if (intent == null) {
                    val logger = components.logger
                    AppComponents.checkInitialized(logger)
                    logger.warnLogger.log("App receiver called with null intent")
                    return
                }
                val action = intent.action
                if (action == null) {
                    val logger = components.logger
                    AppComponents.checkInitialized(logger)
                    logger.warnLogger.log("App receiver called with null action")
                    return
                }
                // An exact string match, so any other action string ends in the unknown-action
                // warning.
                if (action != "com.google.android.gms.measurement.TRIGGERS_AVAILABLE") {
                    val logger = components.logger
                    AppComponents.checkInitialized(logger)
                    logger.warnLogger.log("App receiver called with unknown action")
                    return
                }
                m9_2.a()
                // Even for the expected action, the task is only posted when the triggers feature
                // flag is enabled.
                if (components.config.isEnabled(null, FeatureFlags.TRIGGERS_AVAILABLE)) {
                    val logger = components.logger
                    AppComponents.checkInitialized(logger)
                    logger.verboseLogger.log("App receiver notified triggers are available")
                    val scheduler = components.scheduler
                    AppComponents.checkInitialized(scheduler)
                    val task = j_2(14)
                    task.s = components
                    scheduler.post(task)
                }
                return
            }
            3 -> {
                // A null context skips the refresh. This branch never reads the intent.
                if (context != null) {
                    (target as LocationService).refresh()
                }
                return
            }
            4 -> {
                Objects.toString(context)
                Objects.toString(intent)
                // Only broadcasts carrying a networkInfo extra re-apply the monitor's last service
                // state; without a stored state there is nothing to replay.
                if (intent?.getParcelableExtra<NetworkInfo>("networkInfo") != null) {
                    val monitor = target as TelephonyNetworkMonitor
                    val serviceState = monitor.serviceState
                    if (serviceState != null) {
                        TelephonyNetworkMonitor.onServiceStateChanged(monitor, serviceState)
                    }
                }
                return
            }
            5 -> {
                val observer = target as NetworkTypeObserver
                val sdk = observer.sdk
                // Assumes a non-null context; a null one throws here.
                val connectivityManager = context!!.getSystemService("connectivity") as ConnectivityManager?
                // Network type code of the active connection, 0 when it can't be determined
                val networkType = run {
                    if (connectivityManager == null) {
                        return@run 0
                    }
                    val activeNetworkInfo = try {
                        connectivityManager.activeNetworkInfo
                    } catch (e: SecurityException) {
                        // A SecurityException when reading the active network is treated as an
                        // unknown type rather than propagated.
                        return@run 0
                    }
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                        // 1 means no connected network, which differs from 0 for undeterminable.
                        return@run 1
                    }
                    // Without a container there is no display info or NR state to consult, so even
                    // a connected network reports 0.
                    val container = observer.container ?: return@run 0
                    val connectionType = activeNetworkInfo.type
                    val overrideNetworkType = (container.listener as DisplayInfoListener?)?.displayInfo?.overrideNetworkType
                    // The display override is checked before the raw subtype, so an override of 5,
                    // 3 or 4 wins over whatever subtype reports.
                    if (overrideNetworkType == 5) {
                        return@run 9
                    }
                    if (overrideNetworkType == 3) {
                        return@run 10
                    }
                    if (overrideNetworkType == 4) {
                        return@run 11
                    }
                    val nrState = container.getNrState()
                    val nrValue = NrState.CONNECTED.nrValue
                    // A connected NR state also yields 9 even without an override.
                    if (nrState != null && nrState == nrValue) {
                        return@run 9
                    }
                    // For example, type 0 with subtype 13 gives 5, and type 1 gives 2 whatever its
                    // subtype. Types 6 and 9 give 5 and 7, and any other type gives 8.
                    when (connectionType) {
                        1 -> 2
                        // Subtypes are consulted only for connection types 0, 4 and 5. For
                        // example, subtype 2 gives 3, 15 gives 4, and the unlisted 16 gives 6.
                        0, 4, 5 -> when (activeNetworkInfo.subtype) {
                            1, 2 -> 3
                            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                            13 -> 5
                            18 -> 2
                            // Subtype 20 maps to 9 only from Q onwards, otherwise 0.
                            20 -> if ((container.sdk as DeviceSdk).isAtLeastQ()) 9 else 0
                            else -> 6
                        }
                        6 -> 5
                        9 -> 7
                        else -> 8
                    }
                }
                // On 4G, wait for the phone state listener to report the final type
                if (sdk.isAtLeastQ() && networkType == 5) {
                    try {
                        val telephonyManager = context.getSystemService("phone") as TelephonyManager
                        // The listener is built around the observer, so its callback can reach it.
                        val listener = NetworkTypeListener(observer, 1)
                        if (sdk.isAtLeastS()) {
                            // From S a different listen event flag is used than on older releases.
                            telephonyManager.listen(listener, 1048576)
                        } else {
                            telephonyManager.listen(listener, 1)
                        }
                        // Registering then unregistering straight away fires a single callback,
                        // which reports the type in place of the update below; if either call
                        // throws, the computed type is applied directly.
                        telephonyManager.listen(listener, 0)
                        return
                    } catch (e: RuntimeException) {
                    }
                }
                // Reached for every code other than 5, and also for 5 when below Q or when
                // registering the listener threw.
                NetworkTypeObserver.updateNetworkType(observer, networkType)
                return
            }
            // The work is handed to the runner's executor together with this receiver and the
            // context. Whether it runs at once depends on that executor.
            6 -> {
                ((target as TaskRunner).executor as Executor).execute(d_2(13, this, context))
                return
            }
            7 -> {
                val action = intent?.action
                // A null intent or null action takes the else branch, like any other action.
                if (action == "android.net.conn.CONNECTIVITY_CHANGE") {
                    val monitor = target as ConnectivityMonitor
                    // The extra is read but its value is not used; every connectivity change posts
                    // the same event.
                    intent!!.getBooleanExtra("noConnectivity", false)
                    monitor.events.post(NetworkEvent.CONNECTIVITY_STATE_UPDATED)
                } else {
                    // The message is built but not sent anywhere.
                    val builder = StringBuilder("Unknown intent action - ")
                    builder.append(intent?.action)
                }
                return
            }
            else -> {
                // Replays of a sticky broadcast at registration are ignored; only fresh broadcasts
                // update audio capabilities.
                if (!isInitialStickyBroadcast) {
                    // Type 0 from the no-argument constructor reaches this branch too, as does any
                    // type above 7. The target is cast only for broadcasts that are not sticky
                    // replays.
                    val receiver = target as f4_2
                    // The context and intent are passed on exactly as received, including when
                    // they are null.
                    receiver.a(AudioCapabilityReader.read(context, intent, receiver.j as androidx.media3.common.d_2, receiver.i as RoutedDevice))
                }
                return
            }
        }
    }
}
