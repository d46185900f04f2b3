package meteor.test.and.grade.internet.connection.speed

import android.app.ActivityManager
import android.content.Context
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.Process
import android.os.SystemClock

import androidx.fragment.app.k_2

import collection.SetIterator

import connection.IConnectionRepository

import container.Container

import core.CoreModule

import data.DataModule

import delegate.ThemeDelegate
import delegate.ThemeDelegateImpl

import errors.AlreadyStartedException

import global.GlobalContainer

import injection.Injector

import io.sentry.android.core.b0_2
import io.sentry.android.core.performance.f

import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

import level.LogLevel

import logger.LevelLogger

import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver

import moduledsl.ModuleDsl

import monitoring.SentryService

import multidex.MultiDexInstaller

import network.NetworkModule

import reporting.SentryDsn

import settings.ISettingRepository

import speedtest.SpeedTestModule

import store.ValueStore

import ui.UiModule

/**
 * Installs secondary dex files before anything else runs, so classes outside the main dex resolve
 * in onCreate.
 */
open class Application : android.app.Application() {
    final override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // install the secondary dex files when the VM does not load them itself
        if (!MultiDexInstaller.vmSupportsMultidex) {
            try {
                var applicationInfo: ApplicationInfo?
                try {
                    // Throws RuntimeException on some contexts; installation is then skipped
                    // instead of failing.
                    applicationInfo = getApplicationInfo()
                } catch (e: RuntimeException) {
                    b0_2.q(
                        "MultiDex",
                        "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                        e
                    )
                    applicationInfo = null
                }
                if (applicationInfo != null) {
                    MultiDexInstaller.install(this, File(applicationInfo.sourceDir), File(applicationInfo.dataDir))
                }
            } catch (e: Exception) {
                b0_2.d("MultiDex", "MultiDex installation failure", e)
                throw RuntimeException("MultiDex installation failed (" + e.message + ").")
            }
        }
    }
    final override fun onCreate() {
        // mark the start of Application.onCreate for the app start metrics
        val startUptime = SystemClock.uptimeMillis()
        // The start time is taken before super.onCreate so the span covers the whole method. It is
        // recorded only if still zero, so an earlier start value is kept.
        val appStartMetrics = f.b()
        val onCreateSpan = appStartMetrics.v
        if (onCreateSpan.t == 0L) {
            onCreateSpan.c(startUptime)
            appStartMetrics.f(this)
        }
        super.onCreate()

        // use night mode 1 and re-apply it to the delegates that are still alive
        if (ThemeDelegate.defaultNightMode != 1) {
            ThemeDelegate.defaultNightMode = 1
            synchronized(ThemeDelegate.lock) {
                val iterator = SetIterator(ThemeDelegate.delegates)
                while (iterator.hasNext()) {
                    val delegate = (iterator.next() as WeakReference<*>).get() as ThemeDelegate?
                    if (delegate != null) {
                        (delegate as ThemeDelegateImpl).applyDayNight(true, true)
                    }
                }
            }
        }

        /* mandatory - Start Koin by injecting modules */
        val level = LogLevel.INFO
        val koinApplication = androidx.media3.common.n(7)
        val container = koinApplication.s as Container
        if ((container.logger as androidx.media3.common.f).x(level)) {
            (container.logger as androidx.media3.common.f).z(level, "[init] declare Android Context")
        }
        (koinApplication.s as Container).loadModules(listOf(ModuleDsl.module(k_2(this, 1))), true)
        // The level logger replaces the default one only after the Android context module is
        // loaded.
        container.logger = LevelLogger(level, 0)
        val modules = arrayOf(
            CoreModule.module,
            DataModule.module,
            SpeedTestModule.module,
            NetworkModule.module,
            UiModule.module
        ).toList()
        val moduleContainer = koinApplication.s as Container
        // Timing runs only when INFO is enabled. Duration is nanoseconds over 1E06, so 2,500,000
        // ns logs as 2.5 ms.
        if ((moduleContainer.logger as androidx.media3.common.f).x(level)) {
            val startTime = System.nanoTime()
            (koinApplication.s as Container).loadModules(modules, koinApplication.c)
            val duration = (System.nanoTime() - startTime) / 1E06
            val size = ((moduleContainer.contents as Container).contents as ConcurrentHashMap<*, *>).size
            (moduleContainer.logger as androidx.media3.common.f).p(level, "Started $size definitions in $duration ms")
        } else {
            (koinApplication.s as Container).loadModules(modules, koinApplication.c)
        }
        // Check-and-set under the lock lets only one container become global. A second start
        // throws AlreadyStartedException. Eager instances are created before the lock is released.
        synchronized(GlobalContainer.instance) {
            if (GlobalContainer.current != null) {
                throw AlreadyStartedException("A Koin Application has already been started")
            }
            val startedContainer = koinApplication.s as Container
            GlobalContainer.current = startedContainer
            startedContainer.createEagerInstances()
        }
        /* at this point of the code execution dependency is already registered */
        instance = this@Application

        val updateReceiver = AppUpgradedReceiver()
        val filter = IntentFilter()
        filter.addAction("android.intent.action.MY_PACKAGE_REPLACED")

        // hand the app upgrade receiver and its filter to a background thread
        Executors.newCachedThreadPool()
            .execute(androidx.emoji2.text.n(this, updateReceiver, filter, 7))

        // Must follow the container start because getConnectionService resolves through the
        // Injector.
        ValueStore.put(
            getConnectionService().config.entries,
            "nbm0IlzFhD7E4y2JC8U1CUBg0a3D0g9+IDrNn06AMU65amgjRsz8ULAw/0zyuMzy/X+7teOeEzZLJxc6HuIA/WRy6uVp2eNL+sazXAtU8PXCx4eeAobODDe1nkSD71sP0ZevEpkGk8xrhcX22/CP+WTY1kgZZLY/dbOn67crc5seTNUt4nfAZi+0S4arNPlofaPeDRXIAvve6f6TQPhAbr81+8pMRfrc0K849kEBCI1nPHyn+IFo11YzmiEMGaYYZiCZmuUbhfMAaSscJMbM80gKcbIW33FL1ylMUEgjq6CYj/S2VxlGN+qUbS311eKG/QayyPFqFKOAQJkREPislYm9C9uuX4fImu+QZU0fON2W7iMYJNfSvmuMRNIf/R421B5Q6yWCUWm7n1ge/BkJJrjNw2PV903F3YXOKYoQ74sNWw/lqcoYq7yuczaXmB9RGX2J3P6XcsEv/wU0zFnFWvcEwR3JL9Cnfcp+0KNxgMk5ABO/9EWO3gugxw24VLwImfD28oxW+OU8WNv4xN6IKf+yKM8pKeny5McFKeeHWufbO5ur9oUwuqdNXZJTkFk4gXnNsvBQ5u2Rd6qhD+SWKx67+PZH92TFc2LP6gNqolRM9O8CT9nU7FHafDmBqvoUdjLBz/7a8VDBRGyK3Jak3M3aiV9X/bnDwh2EL8QBHjPwxxhHgzViUJOsbDwjXo+2pDMpITOetHZr/ZYmxG44qA=="
        )

        // initialize sentry crash/error reporting in the main process only
        val myPid = Process.myPid()
        // A null manager yields an empty list, and Sentry is then not started.
        val activityManager = getSystemService("activity") as ActivityManager?
        val processes: List<ActivityManager.RunningAppProcessInfo> =
            activityManager?.runningAppProcesses ?: ArrayList()
        for (info in processes) {
            if (info.pid != myPid) {
                continue
            }
            val processName = info.processName
            // Only the process whose pid matches and whose name equals the package starts Sentry.
            // Other processes of the app skip it, and the loop stops at the first pid match.
            if (processName != null && processName == "meteor.test.and.grade.internet.connection.speed") {
                SentryDsn.init(this)
                (Injector.resolve(SentryService::class.java) as SentryService).init(io.sentry.hints.i_2())
            }
            break
        }

        // mark the end of Application.onCreate for the app start metrics
        val endUptime = SystemClock.uptimeMillis()
        val finishedSpan = f.b().v
        // Like the start mark, this is written once; a non-zero end value is left untouched.
        if (finishedSpan.u == 0L) {
            finishedSpan.c = javaClass.name + ".onCreate"
            finishedSpan.u = endUptime
        }
    }

    companion object {

        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var instance: Application

        @JvmStatic
        fun getSettingsService(): ISettingRepository =
            Injector.resolve(ISettingRepository::class.java) as ISettingRepository

        @JvmStatic
        fun getConnectionService(): IConnectionRepository =
            Injector.resolve(IConnectionRepository::class.java) as IConnectionRepository
    }
}
