package ui

import org.koin.dsl.module

/**
 * Koin definitions of this part; each is added as its classes come into the build.
 */
object UiModule {
    val module = module {
    }
}
