/*
 * Declares the Koin singletons that the app's screens resolve. Each one is built on first lookup
 * and then shared. Those needing a Context take the application context from androidContext, so
 * Koin must have been started with one.
 */
package data

import app.cities.CityCache
import app.telephony.LocationService
import config.FirebaseConfig
import connection.ConnectionRepository
import connection.IConnectionRepository
import filters.NetworkTypeMapper
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import repositories.CityRepository
import repositories.NetworksRepository
import tiles.CoverageTileProvider

/**
 * The repositories that the app reads its data through, and the coverage map's sources.
 */
object DataModule {
    val module = module {
        // Callers ask for the interface, so the implementation can be swapped here alone.
        single<IConnectionRepository> { ConnectionRepository() }
        // CityCache is bound as CityRepository, so it is found only by that type.
        single<CityRepository> { CityCache(androidContext()) }
        single { CoverageTileProvider(androidContext()) }
        // The two mappers share a type, so only their names tell them apart: the filter card's
        // label and the types a network request asks for.
        single(named("selected-network-type-mapper")) { NetworkTypeMapper(0) }
        // Kind 1 yields the request's type list, and kind 0 the card's label.
        single(named("network-type-request-mapper")) { NetworkTypeMapper(1) }
        single { NetworksRepository(androidContext()) }
        single { LocationService(androidContext()) }
        // FirebaseConfig takes no context, unlike its neighbours.
        single { FirebaseConfig() }
    }
}
