package app.parser

// Built in part: the UDP test's result handler (a target and its kind, made as TypedHandler(target,
// kind)) is here, and so are the library kinds that compile on the real libraries, as the
// libraries' own code, called by nothing in the app: a locale's country code (kind 14), media3's
// command flags (kind 5, on FlagSet.Builder), SntpClient's load callback (a Loader.Callback),
// DrawerLayout's dismiss action (an AccessibilityViewCommand) and PsshAtom's constructor (kind
// 29); the other kinds wait in src/pending/java (TypedHandler.kt).

import android.util.SparseArray
import android.view.View
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.drawerlayout.widget.DrawerLayout
import androidx.media3.common.FlagSet
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.exoplayer.util.SntpClient
import java.io.IOException
import java.util.ConcurrentModificationException
import java.util.HashSet
import java.util.Locale
import java.util.UUID

/**
 * The UDP test's result handler: the job that gets the test's result (target), and its kind; kind
 * 23 is the verification job (BatteryTaskRecord), any other the UDP job (LocationTaskRecord).
 */
class TypedHandler(@JvmField var target: Any?, @JvmField val kind: Int) :
    Loader.Callback<Loader.Loadable>, AccessibilityViewCommand {

    constructor(kind: Int, flag: Boolean) : this(null, kind)
    constructor(locale: Locale) : this(locale, 14)
    /**
     * kind selects the default target: 5 and 9 get specific objects (kind 7's waits in
     * src/pending), and every other value gets an empty HashSet.
     */
    constructor(i: Int) : this(when (i) {
        5 -> FlagSet.Builder()
        9 -> SparseArray<Any>()
        else -> HashSet<Any>()
    }, i)
    constructor(uuid: UUID, version: Int, data: ByteArray, keyIds: Array<UUID>) : this(uuid, 29)

    fun getCountryCode(): String? {
        val countryCode = (target as Locale).country
        val bytes = countryCode.toByteArray(Charsets.UTF_8)
        // A byte length of 2 rules out multibyte characters. Because isAllUpperAscii uppercases
        // first, lowercase letters also pass and are returned unchanged. An empty country returns
        // null.
        if (bytes.size == 2 && isAllUpperAscii(countryCode)) {
            return countryCode
        }
        return null
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        val drawerLayout = this.target as DrawerLayout
        if (drawerLayout.isDrawerOpen(view) && drawerLayout.getDrawerLockMode(view) != 2) {
            drawerLayout.closeDrawer(view, true)
            return true
        }
        return false
    }

    override fun onLoadCanceled(task: Loader.Loadable, startTimeMs: Long, durationMs: Long, released: Boolean) {
    }

    override fun onLoadCompleted(task: Loader.Loadable, startTimeMs: Long, durationMs: Long) {
        val resolver = target as SntpClient.InitializationCallback
        val initialized = SntpClient.isInitialized()
        // SntpClient reads its initialized flag under its lock. If it is false, completion is
        // turned into an initialization failure and onInitialized() is never called.
        if (!initialized) {
            val error = IOException(ConcurrentModificationException())
            resolver.onInitializationFailed(error)
            return
        }
        resolver.onInitialized()
    }

    override fun onLoadError(task: Loader.Loadable, startTimeMs: Long, durationMs: Long, exception: IOException, errorCount: Int): Loader.LoadErrorAction {
        val resolver = target as SntpClient.InitializationCallback
        resolver.onInitializationFailed(exception)
        // Failures are never retried; each one is passed straight to the callback.
        return Loader.DONT_RETRY
    }

    fun addFlag(flag: Int, enabled: Boolean) {
        val builder = target as FlagSet.Builder
        if (enabled) {
            builder.add(flag)
        }
    }

    companion object {
        @Volatile
        @JvmField
        var instance: TypedHandler? = null

        @JvmStatic
        fun isAllUpperAscii(value: String): Boolean {
            val upper = value.uppercase(Locale.ROOT)
            val bytes = upper.toByteArray(Charsets.UTF_8)
            for (b in bytes) {
                if (b < 65 || b > 90) {
                    return false
                }
            }
            return true
        }
    }
}
