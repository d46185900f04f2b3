/*
 * Defines one Koin module. MarkerUtils is a single shared instance, MapViewModel is a new instance
 * on every request, and CoverageMapViewModel is scoped as a view model with two of its arguments
 * resolved by name qualifier.
 */
package ui

import android.content.ContextWrapper
import app.map2.MarkerUtils
import app.permissions.CoverageMapViewModel
import map.MapViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin definitions of this part; each is added as its classes come into the build.
 */
object UiModule {
    val module = module {
        single { MarkerUtils(androidContext() as ContextWrapper) }
        factory { MapViewModel(get(), get(), get(), get(), get()) }
        viewModel {
            CoverageMapViewModel(get(), get(), get(), get(named("selected-network-type-mapper")),
                get(named("network-type-request-mapper")), get(), get(), get())
        }
    }
}
