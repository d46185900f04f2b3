package data

import connection.ConnectionRepository
import connection.IConnectionRepository
import org.koin.dsl.module

/**
 * The repositories that the app reads its data through.
 */
object DataModule {
    val module = module {
        single<IConnectionRepository> { ConnectionRepository() }
    }
}
