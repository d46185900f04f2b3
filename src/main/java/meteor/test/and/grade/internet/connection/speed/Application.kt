package meteor.test.and.grade.internet.connection.speed

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Process
import android.os.SystemClock

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex

import app.sdk2.ServiceLocator
import app.ui.Analytics

import connection.IConnectionRepository

import core.CoreModule

import data.DataModule

import io.sentry.android.core.performance.AppStartMetrics

import java.util.ArrayList
import java.util.concurrent.Executors

import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver

import monitoring.SentryService

import network.NetworkModule

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.java.KoinJavaComponent.get

import performance.PerformanceConfig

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
        MultiDex.install(this)
    }
    final override fun onCreate() {
        // mark the start of Application.onCreate for the app start metrics
        val startUptime = SystemClock.uptimeMillis()
        // The start time is taken before super.onCreate so the span covers the whole method. It is
        // recorded only if still zero, so an earlier start value is kept.
        val appStartMetrics = AppStartMetrics.getInstance()
        val onCreateSpan = appStartMetrics.applicationOnCreateTimeSpan
        if (onCreateSpan.hasNotStarted()) {
            onCreateSpan.setStartedAt(startUptime)
            appStartMetrics.registerLifecycleCallbacks(this)
        }
        super.onCreate()

        // use night mode 1; AppCompat re-applies it to the delegates that are still alive
        if (AppCompatDelegate.getDefaultNightMode() != 1) {
            AppCompatDelegate.setDefaultNightMode(1)
        }

        /* mandatory - Start Koin by injecting modules */
        // A second start throws KoinApplicationAlreadyStartedException. Eager instances are
        // created before startKoin returns.
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@Application)
            modules(
                CoreModule.module,
                DataModule.module,
                SpeedTestModule.module,
                NetworkModule.module,
                UiModule.module
            )
        }
        /* at this point of the code execution dependency is already registered */
        instance = this@Application
        // The SDK's parts that the screens reach (the speed test's task config and task service)
        // are built on the SDK's context: it has the app's from the start.
        ServiceLocator.sdkComponent.attachContext(this)

        val updateReceiver = AppUpgradedReceiver()
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_MY_PACKAGE_REPLACED)

        // hand the app upgrade receiver and its filter to a background thread
        Executors.newCachedThreadPool()
            .execute { registerReceiver(updateReceiver, filter) }

        Analytics.INSTANCE.init(this)

        // Must follow the container start because getConnectionService resolves through Koin.
        ValueStore.put(
            getConnectionService().config.entries,
            "nbm0IlzFhD7E4y2JC8U1CUBg0a3D0g9+IDrNn06AMU65amgjRsz8ULAw/0zyuMzy/X+7teOeEzZLJxc6HuIA/WRy6uVp2eNL+sazXAtU8PXCx4eeAobODDe1nkSD71sP0ZevEpkGk8xrhcX22/CP+WTY1kgZZLY/dbOn67crc5seTNUt4nfAZi+0S4arNPlofaPeDRXIAvve6f6TQPhAbr81+8pMRfrc0K849kEBCI1nPHyn+IFo11YzmiEMGaYYZiCZmuUbhfMAaSscJMbM80gKcbIW33FL1ylMUEgjq6CYj/S2VxlGN+qUbS311eKG/QayyPFqFKOAQJkREPislYm9C9uuX4fImu+QZU0fON2W7iMYJNfSvmuMRNIf/R421B5Q6yWCUWm7n1ge/BkJJrjNw2PV903F3YXOKYoQ74sNWw/lqcoYq7yuczaXmB9RGX2J3P6XcsEv/wU0zFnFWvcEwR3JL9Cnfcp+0KNxgMk5ABO/9EWO3gugxw24VLwImfD28oxW+OU8WNv4xN6IKf+yKM8pKeny5McFKeeHWufbO5ur9oUwuqdNXZJTkFk4gXnNsvBQ5u2Rd6qhD+SWKx67+PZH92TFc2LP6gNqolRM9O8CT9nU7FHafDmBqvoUdjLBz/7a8VDBRGyK3Jak3M3aiV9X/bnDwh2EL8QBHjPwxxhHgzViUJOsbDwjXo+2pDMpITOetHZr/ZYmxG44qA=="
        )

        // initialize sentry crash/error reporting in the main process only
        val myPid = Process.myPid()
        // A null manager yields an empty list, and Sentry is then not started.
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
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
                (get(SentryService::class.java) as SentryService).init { options -> options.dsn = SentryDsn.dsn }
            }
            break
        }

        // mark the end of Application.onCreate for the app start metrics
        val endUptime = SystemClock.uptimeMillis()
        val finishedSpan = AppStartMetrics.getInstance().applicationOnCreateTimeSpan
        // Like the start mark, this is written once; a non-zero end value is left untouched.
        if (finishedSpan.hasNotStopped()) {
            finishedSpan.description = javaClass.name + ".onCreate"
            finishedSpan.setStoppedAt(endUptime)
        }
    }

    companion object {

        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var instance: Application

        @JvmStatic
        fun getSettingsService(): ISettingRepository =
            get(ISettingRepository::class.java) as ISettingRepository

        @JvmStatic
        fun getConnectionService(): IConnectionRepository =
            get(IConnectionRepository::class.java) as IConnectionRepository

        @JvmStatic
        fun getPerformanceConfig(): PerformanceConfig =
            get(PerformanceConfig::class.java) as PerformanceConfig
    }
}
