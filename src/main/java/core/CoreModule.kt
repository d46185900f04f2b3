package core

import android.content.Context
import android.telephony.TelephonyManager
import app.consent2.SdkManager
import app.map2.MonsterPreferences
import app.permissions.PermissionChecker
import app.sdk2.DeviceSdk
import app.sdkwrapper.ContextHelper
import locationdata.LocationDataSource
import monitoring.SentryService
import okhttp3.OkHttpClient
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.withOptions
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import performance.PerformanceConfig
import settings.ISettingRepository
import app.speedtest2.SpeedTestRepository
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase

/**
 * The app's core definitions; Koin resolves them lazily at first lookup.
 */
object CoreModule {
    val module = module {
        single { MonsterPreferences.getInstance() }
        single { OkHttpClient() }
        single { SentryService(get()) }
        single { DeviceSdk(0) }
        single { PermissionChecker(androidContext(), get()) }
        // A new location source for each map screen's view model, each with its own listener.
        factory { LocationDataSource(androidContext()) }
        // ContextHelper is handed the Context registered in the scope, while SdkManager itself
        // gets the Application; the two need not be the same object.
        single { SdkManager(get(), get(), ContextHelper(androidContext(), 4), get()) }
        // The performance config is also the settings service that lists the rated apps.
        single { PerformanceConfig(androidContext() as android.app.Application) } withOptions { bind<ISettingRepository>() }
        // The saved tests' DAO, and the repository through which the map screen reads them.
        single { SpeedTestDatabase.getInstance(androidContext()).speedTestDao() }
        single { SpeedTestRepository(get()) }
        single { androidContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager }
    }
}
