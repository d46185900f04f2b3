package network

import org.koin.dsl.module

/**
 * Koin definitions of this part; each is added as its classes come into the build.
 */
object NetworkModule {
    val module = module {
    }
}
