/*
 * register queues callbacks under a lock and starts one background load on the first registration.
 * When the load finishes, config is set and every queued callback is posted to the main thread,
 * while later registrations are posted at once. The load runs only once per tracker, and its
 * result is kept even when it is the default after a failure.
 */
package tracking

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * Loads the app's config once, in the background, from the config endpoint, and tells the
 * registered callbacks on the main thread when it is ready. An empty endpoint, or a failed load,
 * leaves the defaults in force.
 */
class AnalyticsTracker(private val configUrl: String, private val client: OkHttpClient) {

    /** advanced: the network filter offers 5G. */
    class Config(val advanced: Boolean) {
        override fun toString() = "Config(advanced=$advanced)"
    }

    @Volatile
    private var config: Config? = null
    private var loading = false
    private val callbacks = ArrayList<Runnable>()
    private val mainThread = Handler(Looper.getMainLooper())

    /**
     * Returns DEFAULT until the load has finished.
     */
    fun currentConfig(): Config = config ?: DEFAULT

    /**
     * The callback runs once the config is loaded: at once (posted) when it already is. The first
     * registration starts the load.
     */
    fun register(callback: Runnable) {
        synchronized(callbacks) {
            if (config != null) {
                mainThread.post(callback)
                return
            }
            callbacks.add(callback)
            // Only the first registration gets past this check, and later ones wait for the load
            // already under way.
            if (loading) {
                return
            }
            loading = true
        }
        // The load runs outside the lock, so the network call does not hold up other
        // registrations.
        Executors.newSingleThreadExecutor().execute {
            val loaded = load()
            synchronized(callbacks) {
                // config is set under the same lock that guards the queue, so no callback can be
                // queued after the flush and then missed.
                config = loaded
                callbacks.forEach { mainThread.post(it) }
                callbacks.clear()
            }
        }
    }

    private fun load(): Config {
        if (configUrl.isEmpty()) {
            return DEFAULT
        }
        return try {
            client.newCall(Request.Builder().url(configUrl).build()).execute().use { response ->
                if (!response.isSuccessful) {
                    return DEFAULT
                }
                val json = JSONObject(response.body!!.string())
                // A missing "advanced" key keeps the default's value, which is false.
                Config(json.optBoolean("advanced", DEFAULT.advanced))
            }
        } catch (e: Exception) {
            DEFAULT
        }
    }

    companion object {
        val DEFAULT = Config(false)
    }
}
