/*
 * Holds two untyped values, primary and secondary, from the c0_2 base, with kind picking their
 * meaning. The ApplicationInfo constructor sets kind 29 and stores the app info and a coroutine
 * context. settingsUrl reads that app info back to build a settings address. i and
 * handleRegistrationFailure cast primary and secondary to other types, so they expect holders
 * built for those roles.
 */
package app.measurement

// The remainder of MultiRoleHolder (the rest, with Play services measurement's rule run
// executeRules on the served interpreter classes, is built in src/main/java/app/measurement):
// the interpreter's scope binder `i`, which overrides the binder interface (the served
// play-services-measurement 22.1.0's `zzbm`, package-private), and the trigger registration's
// failure step, which writes the front end's private flag and calls its package-private next step
// (play-services-measurement-impl's `zzjk`); and kind 29, Firebase Sessions' settings address
// (`settingsUrl`), whose ApplicationInfo is Kotlin-internal in firebase-sessions 2.0.7.

import android.net.Uri
import com.google.android.gms.internal.measurement.c0_2
import com.google.android.gms.internal.measurement.o_2
import com.google.firebase.sessions.ApplicationInfo
import java.net.MalformedURLException
import java.net.URL
import kotlin.coroutines.CoroutineContext

class MultiRoleHolder : c0_2 {

    constructor(appInfo: ApplicationInfo, blockingDispatcher: CoroutineContext) {
        kind = 29;
        this.primary = appInfo
        this.secondary = blockingDispatcher;
    }

    companion object {
        @JvmStatic
        @Throws(MalformedURLException::class)
        fun settingsUrl(holder: MultiRoleHolder): URL {
            // Path segments are appended in order, ending in the app id and settings, and
            // Uri.Builder encodes each segment and query value.
            val builder = Uri.Builder().scheme("https").authority("firebase-settings.crashlytics.com")
                .appendPath("spi").appendPath("v2").appendPath("platforms").appendPath("android").appendPath("gmp")
            val appInfo = holder.primary as ApplicationInfo
            val appBuilder = builder.appendPath(appInfo.appId).appendPath("settings")
            val androidInfo = appInfo.androidAppInfo
            val queryBuilder = appBuilder.appendQueryParameter("build_version", androidInfo.appBuildVersion)
                .appendQueryParameter("display_version", androidInfo.versionName)
            return URL(queryBuilder.build().toString())
        }

    }

    override fun i(value: o_2?): aa.a_2 {
        val theProperty = (primary as aa.a_2).d0()
        // Needs a String in secondary, so it fails on a kind-29 holder, whose secondary is a
        // coroutine context.
        theProperty.k0((secondary as String), value)
        return theProperty
    }

    fun handleRegistrationFailure(e: Throwable) {
        val service = secondary as e2_2
        // Calls I(), clears the service's i flag, then calls j0(), and last logs the throwable
        // with a fixed message.
        service.I()
        service.i = false
        service.j0()
        service.zzj().f.c(e, "registerTriggerAsync failed with throwable")
    }
}
