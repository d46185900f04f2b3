/*
 * Serves one of several roles picked by the kind passed to the constructor, with the untyped
 * fields first and second holding that role's state. Kind 7 turns a JSON config string into a
 * ConfigModel, mapping measurement settings first and feeding them into the schedule parse. When
 * the SDK is enabled, kind 11's run may clear contribution preferences, moves legacy results once,
 * and then starts the SDK only with consent and a non-empty secret. Kinds 3 and 12 fill second on
 * first use and keep it cached.
 */
package app.network.monitor

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteException
import android.os.BaseBundle
import android.util.Log

import ad.DataUsageLimits
import ad.DataUsageUnit
import app.config2.ConfigModel
import app.config2.Failure
import app.config2.Success
import app.config2.TaskConfig
import app.config2.TaskLists
import app.config2.TaskSchedulerConfig
import app.configjson.MeasurementConfigMapper
import app.network.ServiceHolder
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper as DateTimeRepository
import app.util.Logger2
import bootstrap.SdkBootstrap
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import com.google.common.collect.ImmutableCollection
import com.google.common.collect.ImmutableList
import command.Command
import ec.SdkStarter
import migration.DatabaseMigrator

import org.json.JSONObject

import resolver.ContextResolver

import java.lang.reflect.InvocationTargetException
import java.util.Collections

// Built in part: kind 7, the SDK config's parser, is here (the measurement settings by
// MeasurementConfigMapper, the task list by ServiceHolder kind 16), and kind 11, the SDK's
// bootstrap (run), with kind 0 (a list of at most ten entries beside the date-time repository),
// kind 1 (a copy of a collection with its int values) and kind 3 (a map and its snapshot), which
// no built code makes, and kind 12 (datatransport's backend registry, getBackend, on the library's
// public classes; the app does not use it); the other kinds wait in
// src/pending/java/app/network/monitor/SyncTaskRecord.kt.

// The kind selects which of the roles below this instance serves.
class SyncTaskRecord(@JvmField val kind: Int) : Command {
    /**
     * Holds the role's main object, such as the config mapper, service locator, list copy, source
     * map or context, so each method casts it to match its kind.
     */
    @JvmField
    var first: Any? = null

    /**
     * Holds the role's secondary state; for kinds 3 and 12 it stays null until getMapSnapshot or
     * getBackend fills it, and non-null then means cached.
     */
    @JvmField
    var second: Any? = null

    /**
     * parseConfig uses the measurement mapper from first before the schedule parser from second.
     */
    constructor(
        measurementConfigMapper: MeasurementConfigMapper,
        taskSchedulerConfigMapper: ServiceHolder
    ) : this(7) {
        this.first = measurementConfigMapper
        this.second = taskSchedulerConfigMapper
    }

    constructor(serviceLocator: ServiceLocator) : this(11) {
        this.first = serviceLocator
        // run skips the legacy database migration when this decoded string equals a fixed package
        // name.
        this.second = serviceLocator.stringDecoder().decode("+4eqNSNlnk0uKEVP+J6gQocIOIgPVJku1cJQKA4g2hk=")
    }

    /**
     * The list starts empty and trimEntries caps it.
     */
    constructor(dateTimeRepository: DateTimeRepository) : this(0) {
        this.first = dateTimeRepository
        this.second = ArrayList<Any?>()
    }

    constructor(collection: ImmutableCollection<*>, values: IntArray?) : this(1) {
        // Copying into an ImmutableList keeps later changes to the passed collection from showing
        // here; the int array is stored as given.
        this.first = ImmutableList.copyOf(collection)
        this.second = values
    }

    /**
     * second stays null until the first getMapSnapshot call.
     */
    constructor() : this(3) {
        this.first = HashMap<Any?, Any?>()
    }

    constructor(context: Context?) : this(12) {
        // A null second marks the backend registry as not yet read.
        this.second = null
        this.first = context
    }

    /**
     * Expects a content object holding a config object plus lastModifiedAt, metaId, config_id and
     * config_hash; cohort_id may be absent. Malformed JSON or a missing required key throws inside
     * the try and comes back as a Failure instead of escaping.
     */
    fun parseConfig(input: String): ContextResolver {
        if (input.isBlank()) {
            return Failure(IllegalArgumentException("Cannot construct config from blank string"))
        }
        return try {
            val content = JSONObject(input).getJSONObject("content")
            val config = content.getJSONObject("config")
            val defaultMeasurementConfig = Logger2.createDefaultConfig()
            val defaultSchedule = TaskSchedulerConfig(TaskConfig(), TaskLists.DEFAULT_TASKS, true)
            // Mapped before the schedule because the schedule parse below takes this result as an
            // input.
            val measurementConfig = (this.first as MeasurementConfigMapper).map(config, defaultMeasurementConfig, true)
            val timeWindow = DataUsageLimits(0L, 0L, DataUsageUnit.B)
            val schedule = (this.second as ServiceHolder).parseConfig(config, defaultSchedule, measurementConfig, timeWindow)
            Success(
                ConfigModel(
                    content.getString("lastModifiedAt"),
                    content.getInt("metaId"),
                    content.getInt("config_id"),
                    content.getString("config_hash"),
                    content.optString("cohort_id"),
                    measurementConfig,
                    schedule
                )
            )
        } catch (e: Exception) {
            Failure(e)
        }
    }

    @Synchronized
    fun getMapSnapshot(): Map<*, *> {
        if (this.second == null) {
            this.second = Collections.unmodifiableMap(HashMap(this.first as HashMap<Any?, Any?>))
        }
        return this.second as Map<*, *>
    }

    // Keeps the list from growing past ten entries.
    fun trimEntries() {
        // Example: with 13 entries, drop(3) keeps the last ten, removing the three oldest at the
        // front. Only code that also locks this list is kept out during the trim.
        val entries = this.second as ArrayList<Any?>
        synchronized(entries) {
            if (entries.size > 10) {
                val kept = entries.drop(entries.size - 10)
                entries.clear()
                entries.addAll(kept)
            }
        }
    }

    /**
     * Does nothing unless the SDK state is enabled; the steps then run in order: preference
     * clearing, legacy migration, SDK start.
     */
    override fun run() {
        val serviceLocator = this.first as ServiceLocator
        if (serviceLocator.sdkState().enabled) {
            val context = serviceLocator.context()
            try {
                // A failure while deleting the preferences is swallowed so the later steps still
                // run.
                if (serviceLocator.sdkState().clearContribution) {
                    context.deleteSharedPreferences("sdkinsdkcontribution")
                }
            } catch (e: Exception) {
            }
            if ("com.opensignal.sdk" != this.second as String?) {
                // The migrator is built once and stored on the locator for later runs. This app
                // never had an earlier SDK database, so there is no legacy database to move.
                if (serviceLocator._databaseMigrator == null) {
                    val helper = serviceLocator.databaseHelper()
                    serviceLocator._databaseMigrator = DatabaseMigrator(JobResultMapper(helper), helper, null)
                }
                val migrator = serviceLocator._databaseMigrator
                    ?: throw UninitializedPropertyAccessException("lateinit property _databaseMigrator has not been initialized")
                val appContext = serviceLocator.context()
                val store = migrator.keyValueStore
                val databaseHelper = migrator.databaseHelper
                val databasePath = appContext.getDatabasePath(databaseHelper.databaseName)
                val exists = databasePath.exists()
                databasePath.toString()
                // Migration needs the current database file to exist, its name to differ from a
                // fixed legacy name, and is_legacy_migration_done to be unset.
                if (exists && databaseHelper.databaseName != "opensignal-database"
                    && !store.getFlag("is_legacy_migration_done")
                ) {
                    try {
                        migrator.migrateLegacyResults()
                    } catch (e: SQLiteException) {
                        e.localizedMessage
                    }
                    // The flag is written under the store's lock whether or not the migration
                    // threw an SQLiteException.
                    synchronized(store.lock) {
                        store.putString("is_legacy_migration_done", true.toString())
                    }
                    val legacyHelper = migrator.legacyDatabase
                    try {
                        legacyHelper?.close()
                        legacyHelper?.let { appContext.deleteDatabase(it.databaseName) }
                    } catch (e: Exception) {
                    }
                    serviceLocator.jobScheduler().rescheduleAll()
                }
            }
            val consentGranted = serviceLocator.getGdprConsentStore().isGdprConsentGiven()
            val apiKey = serviceLocator.keyValueStore().getString("sdk_secret", null)
            // Bootstrap initialisation happens before SdkStarter.start, and only with GDPR consent
            // and a non-empty sdk_secret.
            if (consentGranted && apiKey != null) {
                if (apiKey.length > 0) {
                    val sdkContext = serviceLocator.context()
                    SdkBootstrap.initialize(sdkContext)
                    SdkStarter.start(sdkContext, apiKey)
                }
            }
        }
    }

    /**
     * Returns a new factory for the name, or null when the name is unknown or the class cannot be
     * made. The first call reads the TransportBackendDiscovery service's manifest metadata and
     * caches the name-to-class map in second; the method is not synchronized.
     */
    fun getBackend(name: String): CctBackendFactory? {
        if (this.second == null) {
            var bundle: BaseBundle? = null
            try {
                val context = this.first as Context
                val packageManager = context.getPackageManager()
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.")
                } else {
                    val serviceInfo = packageManager.getServiceInfo(
                        ComponentName(
                            context,
                            TransportBackendDiscovery::class.java
                        ), PackageManager.GET_META_DATA
                    )
                    bundle = if (serviceInfo != null) {
                        serviceInfo.metaData
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.")
                        null
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.w("BackendRegistry", "Application info not found.")
            }
            // A missing bundle caches an empty map, so later calls neither retry the lookup nor
            // return anything but null.
            val backends: Map<String, String> = if (bundle == null) {
                Log.w(
                    "BackendRegistry",
                    "Could not retrieve metadata, returning empty list of transport backends."
                )
                Collections.emptyMap()
            } else {
                val registry: MutableMap<String, String> = HashMap<String, String>()
                for (key in bundle.keySet()) {
                    // Only string values under keys starting with backend: count. Example: key
                    // backend:com.example.Factory with value cct, gcs maps both cct and gcs to
                    // com.example.Factory, the key minus its eight-character prefix. If two keys
                    // list the same name, the one the loop sees last wins.
                    if (bundle.get(key)?.let { it is String } == true && key.startsWith("backend:")) {
                        for (part in ((bundle.get(key) as String?)?.split(",".toRegex())?.toTypedArray()?.let { java.util.Arrays.asList<String>(*it) }
                            ?: emptyList()
                                )) {
                            // Parts left empty after trimming, as from a trailing comma, are
                            // skipped.
                            val trimmed = part.trim { it <= ' ' }
                            if (trimmed.isNotEmpty()) {
                                registry[trimmed] = key.substring(8)
                            }
                        }
                    }
                }
                registry
            }
            this.second = backends
        }
        val backendMap = this.second as Map<*, *>
        val className = backendMap[name] as String?
        if (className == null) {
            return null
        }
        return try {
            // The class must extend CctBackendFactory and have a no-argument constructor; each
            // reflective failure caught below is logged and becomes null.
            Class.forName(className).asSubclass(CctBackendFactory::class.java).getDeclaredConstructor().newInstance()
        } catch (e: ClassNotFoundException) {
            Log.w("BackendRegistry", "Class $className is not found.", e)
            null
        } catch (e: IllegalAccessException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
            null
        } catch (e: InstantiationException) {
            Log.w("BackendRegistry", "Could not instantiate $className.", e)
            null
        } catch (e: NoSuchMethodException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
            null
        } catch (e: InvocationTargetException) {
            Log.w("BackendRegistry", "Could not instantiate $className", e)
            null
        }
    }
}
