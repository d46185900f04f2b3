/*
 * Builds the application's dependency objects one at a time, choosing which one by a fixed integer
 * index. Each definition either constructs its object directly from platform services and
 * singletons, or asks the passed DependencyScope for objects made by other definitions and casts
 * them. Several indices therefore depend on others being registered and resolvable first, for
 * example 17 on 13 through 16, and 23 on 7, 8, 20, 21 and the named mappers. The private helper
 * assembles the device and app metadata object for index 24.
 */
package app.di

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.analytics.AnalyticsTracker
import app.api.CoverageTileProvider
import app.api.SpeedTestApi
import app.apioptions.ClientConfig
import app.apioptions.LocationConfig
import app.appinfo.AppInfo
import app.appinfo.AppInfoProvider
import app.appinfo.AppInfoRepository
import app.appinfo.NamedDependency
import app.cache.CacheStore
import app.checks.PermissionChecker
import app.client.ClientBuilder
import app.components.ComponentProvider
import app.context.ContextResolver
import app.converter.ConverterFactory
import app.coverage.LocationDataSource
import app.datasource.NetworkDataSource
import app.executors.ComponentRegistry
import app.features.FeatureInfo
import app.helpers.ContextHelper
import app.jobs.ResultMappers
import app.locating.LocationHelper
import app.location.FusedLocationClient
import app.map2.MonsterPreferences
import app.netstate.NetworkStateHelper
import app.netstate.ProxyHelper
import app.network.OkHttpDefaults
import app.params.DefinitionParams
import app.permissions.CoverageMapViewModel
import app.prefs.PreferenceHelper
import app.qualifier.NameQualifier
import app.repository.CityCache
import app.repository.CityRepository
import app.repository.ConnectionRepository
import app.scope.DependencyScope
import app.sdk.SdkInitializer
import app.sdk2.DeviceSdk
import app.sdk2.SdkComponent
import app.servers.ServerListProvider
import app.services.ServicesVersion
import app.speedtest.SpeedTestSource
import app.speedtest2.SpeedTestRepository
import app.telephony.LocationService
import app.testing.NetworkTestRunner
import app.ui.AppUtils
import java.io.File
import java.net.URLEncoder
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.sdk.SdkManager
import okhttp3.g_2
import okhttp3.v_2
import okhttp3.w_2

/**
 * One instance stands for one definition, and the immutable index picks which branch runs every
 * time it is invoked.
 */
class KoinDefinitions(
    @JvmField val index: Int
) : Function2<DependencyScope, DefinitionParams, Any?> {
    /**
     * Every scope lookup passes null for both the first and third arguments, except in index 23,
     * where a NameQualifier is passed as the third. Any index outside 0 to 28, such as 29 or -1,
     * falls through to NamedDependency(1).
     */
    override fun invoke(p1: DependencyScope, p2: DefinitionParams): Any? = when (index) {
        0 -> {
            val builder = v_2()
            builder.u = OkHttpDefaults.defaultTimeout()
            builder.t = OkHttpDefaults.defaultTimeout()
            // 10 * 1024 * 1024 gives 10,485,760 bytes.
            val cacheSize = 10L * 1024 * 1024 // 10 MB
            val context: Context = ContextResolver.getContext(p1)
            // If externalCacheDir is null, java.io.File treats the parent as absent and the path
            // becomes the relative "meteor".
            val cacheDir = File(context.externalCacheDir, "meteor")
            builder.i = g_2(cacheDir, cacheSize)
            w_2(builder)
        }

        // Uses the Application object, whereas index 8 passes the plain context to the same
        // constructor.
        1 -> {
            // Read only for the class initialisation it triggers.
            ServicesVersion.code
            FusedLocationClient(
                ContextResolver.getApplication(p1),
                FusedLocationClient.locationCallback,
                ClientConfig.instance,
                LocationConfig.instance
            )
        }

        // The DAO is taken from the database singleton for this context, so the scope holds no
        // separate database entry.
        2 -> SpeedTestDatabase.getInstance(ContextResolver.getContext(p1)).speedTestDao()
        3 -> DeviceSdk(0)
        // The casts in this and later branches throw ClassCastException if the scope returns an
        // object of another type.
        4 -> SpeedTestRepository(p1.get(null, SpeedTestSource::class, null) as SpeedTestSource)
        // The safe cast yields null instead of throwing when the system service is missing or of
        // another type, which the Any? return type permits.
        5 -> (ContextResolver.getApplication(p1).getSystemService("phone") as? TelephonyManager)
        6 -> MonsterPreferences.getInstance()
        7 -> PermissionChecker(
            ContextResolver.getContext(p1),
            p1.get(null, DeviceSdk::class, null) as DeviceSdk
        )
        // Constructs its own FusedLocationClient here instead of resolving index 1 from the scope.
        8 -> {
            // Read only for the class initialisation it triggers.
            ServicesVersion.code
            LocationDataSource(
                FusedLocationClient(
                    ContextResolver.getContext(p1),
                    FusedLocationClient.locationCallback,
                    ClientConfig.instance,
                    LocationConfig.instance
                ),
                p1.get(null, PermissionChecker::class, null) as PermissionChecker
            )
        }

        9 -> FeatureInfo(ContextResolver.getApplication(p1))
        // Mixes two context sources: the Application from ContextResolver and a Context looked up
        // in the scope for the helper.
        10 -> SdkManager(
            ContextResolver.getApplication(p1),
            p1.get(null, MonsterPreferences::class, null) as MonsterPreferences,
            ContextHelper(p1.get(null, Context::class, null) as Context, 4),
            p1.get(null, PermissionChecker::class, null) as PermissionChecker
        )

        11 -> ConverterFactory(ClientBuilder(1))
        12 -> ProxyHelper()
        13 -> NetworkStateHelper()
        // The CacheStore is assigned right after construction, before the scope hands the helper
        // to index 17.
        14 -> LocationHelper().apply { cacheStore = CacheStore() }
        15 -> ResultMappers()
        // Takes its context from the SdkComponent singleton rather than from the scope, so that
        // component must be ready first.
        16 -> NetworkDataSource(PreferenceHelper(SdkComponent.instance.getContext()))
        17 -> NetworkTestRunner(
            p1.get(null, NetworkDataSource::class, null) as NetworkDataSource,
            p1.get(null, ResultMappers::class, null) as ResultMappers,
            p1.get(null, ProxyHelper::class, null) as ProxyHelper,
            p1.get(null, NetworkStateHelper::class, null) as NetworkStateHelper,
            p1.get(null, LocationHelper::class, null) as LocationHelper
        )

        18 -> ServerListProvider()
        // The first argument comes from a global registry keyed by Java class rather than from the
        // scope.
        19 -> AnalyticsTracker(
            (ComponentRegistry.getRegistry()
                .get(ComponentProvider::class.java) as ComponentProvider).instance,
            p1.get(null, ServerListProvider::class, null) as ServerListProvider
        )

        20 -> ConnectionRepository(
            p1.get(null, w_2::class, null) as w_2,
            p1.get(null, ConverterFactory::class, null) as ConverterFactory
        )

        21 -> LocationService(ContextResolver.getApplication(p1))
        22 -> CityCache(ContextResolver.getApplication(p1))
        // The two NamedDependency arguments share a type and differ only by qualifier string, so
        // swapping the strings would swap the mappers.
        23 -> CoverageMapViewModel(
            permissionChecker = p1.get(null, PermissionChecker::class, null) as PermissionChecker,
            coverageLocationSource = p1.get(null, LocationDataSource::class, null) as LocationDataSource,
            cityLocationCache = p1.get(null, CityRepository::class, null) as CityRepository,
            networkTypeMapper = p1.get(
                null,
                NamedDependency::class,
                NameQualifier("selected-network-type-mapper")
            ) as NamedDependency,
            connectionRepository = p1.get(null, ConnectionRepository::class, null) as ConnectionRepository,
            networkTypeRequestMapper = p1.get(
                null,
                NamedDependency::class,
                NameQualifier("network-type-request-mapper")
            ) as NamedDependency,
            locationService = p1.get(null, LocationService::class, null) as LocationService,
            analyticsTracker = p1.get(null, AnalyticsTracker::class, null) as AnalyticsTracker
        )

        // Indices 24 to 28 form a chain in which each object wraps the one before it, ending in
        // CoverageTileProvider.
        24 -> getAppInfo(p1)
        25 -> AppInfoRepository(p1.get(null, AppInfo::class, null) as AppInfo)
        26 -> SpeedTestApi(p1.get(null, AppInfoRepository::class, null) as AppInfoRepository)
        27 -> AppInfoProvider(p1.get(null, SpeedTestApi::class, null) as SpeedTestApi)
        28 -> CoverageTileProvider(p1.get(null, AppInfoProvider::class, null) as AppInfoProvider)
        else -> NamedDependency(1)
    }

    /**
     * The SdkManager lookup means index 10 must be resolvable before this runs. The model name is
     * URL-encoded as UTF-8, so "Pixel 7" becomes "Pixel+7".
     */
    private fun getAppInfo(scope: DependencyScope): AppInfo =
        AppInfo(
            appVersion = AppUtils.getVersionNameFromManifest(ContextResolver.getApplication(scope)),
            sdk = SdkInitializer.getSdkId(
                (scope.get(null, SdkManager::class, null) as SdkManager).sdkComponent.context
            ),
            model = URLEncoder.encode(Build.MODEL, "UTF-8"),
            api = Build.VERSION.SDK_INT
        )
}
