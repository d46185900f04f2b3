package speedtest

import org.koin.dsl.module

/**
 * Koin definitions of this part; each is added as its classes come into the build.
 */
object SpeedTestModule {
    val module = module {
    }
}
