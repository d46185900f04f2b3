/*
 * Keeps values in insertion order under arbitrary keys, and is filled in two ways. Entity records
 * are stored under their first id. Migrations are grouped into a TreeMap keyed by end version, one
 * per start version. A later migration with the same start and end replaces the earlier one after
 * a warning is logged. getAllValues copies the values while holding the map's monitor.
 */
package app.trigger

import io.sentry.android.core.b0_2
import migration.Migration
import record.EntityRecord
import java.util.LinkedHashMap
import java.util.TreeMap

class MigrationContainer(kind: Int) {

    val entries: LinkedHashMap<Any?, Any?>

    init {
        // Every kind, unknown ones included, gets the same kind of empty LinkedHashMap.
        when (kind) {
            1 -> entries = LinkedHashMap()
            2 -> entries = LinkedHashMap()
            else -> entries = LinkedHashMap()
        }
    }

    fun addIfAbsent(entity: EntityRecord) {
        val ids = entity.ids
        if (ids.isNotEmpty()) {
            // Only the first id is used as the key. An empty id list adds nothing, and an existing
            // key keeps its first record.
            val key = ids[0]
            if (!entries.containsKey(key))
                entries[entity.ids[0]] = entity
        }
    }

    fun addMigrations(vararg migrations: Migration) {
        for (migration in migrations) {
            val start = migration.startVersion
            val end = migration.endVersion
            var target = entries[start]
            if (target == null) {
                target = TreeMap<Int, Migration>()
                entries[start] = target
            }
            @Suppress("UNCHECKED_CAST")
            val targetMap = target as TreeMap<Int, Migration>
            if (targetMap.containsKey(end)) {
                b0_2.p("ROOM", "Overriding migration " + targetMap[end] + " with " + migration)
            }
            targetMap[end] = migration
        }
    }

    fun getAllValues(): List<Any?> {
        synchronized(entries) {
            return entries.values.toList()
        }
    }
}
