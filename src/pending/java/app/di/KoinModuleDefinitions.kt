/*
 * Builds Koin dependency registrations through one function object whose constructor id picks the
 * work that invoke performs. Ids 0 to 3 and any id other than 0 to 4 take a Koin Module and fill
 * it with single and factory bindings. Each binding's instance comes from an InstanceDefinitions
 * or DefinitionLambda object chosen by an integer. Id 4 instead takes an OperatorNetwork and
 * returns a Boolean. The argument passed to invoke must therefore match the id the object was
 * built with.
 */
package app.di

import analytics.AnalyticsTracker
import android.telephony.TelephonyManager
import app.jobs.ResultMappers
import app.map2.MarkerUtils
import app.map2.MonsterPreferences
import app.permissions.PermissionChecker
import app.sdk2.DeviceSdk
import app.speedtest2.SpeedTestRepository
import app.telephony.LocationService
import appinfo.AppInfo
import appinfo.AppInfoProvider
import appinfo.AppInfoRepository
import appinfo.NamedDependency
import converter.ConverterFactory
import app.permissions.CoverageMapViewModel
import datasource.NetworkDataSource
import geo.LocationHelper
import locationclient.FusedLocationClient
import locationsource.LocationDataSource
import map.MapViewModel
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import network.NetworkStateHelper
import network.ProxyHelper
import networktest.NetworkTestRunner
import okhttp3.w_2
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import performance.PerformanceConfig
import repository.CityRepository
import repository.ConnectionRepository
import sdk.SdkManager
import servers.ServerListProvider
import speedtest.db.SpeedTestDao
import tiles.CoverageTileProvider
import tiles.DefinitionLambda
import tiles.SpeedTestApi

// Shared function object: ids 0-3 and 5 fill a Koin module, id 4 filters operator networks.
class KoinModuleDefinitions : Function1<Any?, Any?> {
    /**
     * Fixed at construction and read on every invoke call, so one object always runs the same
     * branch.
     */
    val __id: Int

    constructor(id: Int) {
        this.__id = id
    }

    /**
     * The `as` casts throw ClassCastException when the argument type does not fit the id. Register
     * branches return Unit and id 4 returns a Boolean. Any other id falls to the else branch, so
     * id 7 or -1 runs registerMapDefinitions.
     */
    override operator fun invoke(p0: Any?): Any? {
        return when (__id) {
            0 -> registerCoreDefinitions(p0 as Module)
            1 -> registerNetworkDefinitions(p0 as Module)
            2 -> registerServerDefinitions(p0 as Module)
            3 -> registerCoverageDefinitions(p0 as Module)
            4 -> hasNoNetworkType(p0 as OperatorNetwork)
            else -> registerMapDefinitions(p0 as Module)
        }
    }
}

/**
 * Koin creates each single once per container and shares it. LocationDataSource is a factory, so
 * every lookup builds a new one.
 */
private fun registerCoreDefinitions(registry: Module) {
    registry.single<DeviceSdk>(definition = InstanceDefinitions(3))
    registry.single<MonsterPreferences>(definition = InstanceDefinitions(6))
    registry.single<PermissionChecker>(definition = InstanceDefinitions(7))
    registry.factory<LocationDataSource>(definition = InstanceDefinitions(8))
    registry.single<PerformanceConfig>(definition = InstanceDefinitions(9))
    registry.single<SdkManager>(definition = InstanceDefinitions(10))
    registry.single<ConverterFactory>(definition = InstanceDefinitions(11))
    registry.single<w_2>(definition = InstanceDefinitions(0))
    registry.single<FusedLocationClient>(definition = InstanceDefinitions(1))
    registry.single<SpeedTestDao>(definition = InstanceDefinitions(2))
    registry.single<SpeedTestRepository>(definition = InstanceDefinitions(4))
    registry.single<TelephonyManager>(definition = InstanceDefinitions(5))
}

/**
 * NetworkDataSource and NetworkTestRunner are factories and give a fresh instance per request,
 * while the four helpers above them are shared singles.
 */
private fun registerNetworkDefinitions(registry: Module) {
    registry.single<ProxyHelper>(definition = InstanceDefinitions(12))
    registry.single<NetworkStateHelper>(definition = InstanceDefinitions(13))
    registry.single<LocationHelper>(definition = InstanceDefinitions(14))
    registry.single<ResultMappers>(definition = InstanceDefinitions(15))
    registry.factory<NetworkDataSource>(definition = InstanceDefinitions(16))
    registry.factory<NetworkTestRunner>(definition = InstanceDefinitions(17))
}

/**
 * Both bindings here are singles, so each resolves to one shared instance per container.
 */
private fun registerServerDefinitions(registry: Module) {
    registry.single<ServerListProvider>(definition = InstanceDefinitions(18))
    registry.single<AnalyticsTracker>(definition = InstanceDefinitions(19))
}

private fun registerCoverageDefinitions(registry: Module) {
    registry.single<CityRepository>(definition = InstanceDefinitions(22))
    registry.single<AppInfo>(definition = InstanceDefinitions(24))
    registry.single<AppInfoRepository>(definition = InstanceDefinitions(25))
    registry.single<SpeedTestApi>(definition = InstanceDefinitions(26))
    registry.single<AppInfoProvider>(definition = InstanceDefinitions(27))
    registry.single<CoverageTileProvider>(definition = InstanceDefinitions(28))
    // Both NamedDependency singles share a type, so only these qualifier strings tell them apart.
    // A lookup must pass the matching named(...) value to get the intended mapper.
    registry.single<NamedDependency>(named("selected-network-type-mapper"), definition = InstanceDefinitions(29))
    registry.single<NamedDependency>(named("network-type-request-mapper"), definition = DefinitionLambda(0))
    registry.single<ConnectionRepository>(definition = InstanceDefinitions(20))
    registry.single<LocationService>(definition = InstanceDefinitions(21))
    // CoverageMapViewModel is a factory, so each request gets a separate view model rather than a
    // shared one.
    registry.factory<CoverageMapViewModel>(definition = InstanceDefinitions(23))
}

/**
 * Returns true only when networkType is exactly 0. Any other value, including a negative one,
 * gives false.
 */
private fun hasNoNetworkType(network: OperatorNetwork): Boolean {
    return network.networkType == 0
}

/**
 * MarkerUtils is shared across the container, while each MapViewModel lookup creates a new
 * instance.
 */
private fun registerMapDefinitions(registry: Module) {
    registry.single<MarkerUtils>(definition = DefinitionLambda(1))
    registry.factory<MapViewModel>(definition = DefinitionLambda(2))
}
