package core

import app.map2.MonsterPreferences
import monitoring.SentryService
import okhttp3.OkHttpClient
import org.koin.dsl.module

/**
 * The app's core definitions; Koin resolves them lazily at first lookup.
 */
object CoreModule {
    val module = module {
        single { MonsterPreferences.getInstance() }
        single { OkHttpClient() }
        single { SentryService(get()) }
    }
}
