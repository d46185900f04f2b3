/*
 * Turns a rollout state into stored rollout assignment records for Crashlytics user metadata. Each
 * entry's parameter value is truncated, and the list is handed to the metadata's assignment store.
 * A background task that carries the store's full contents is queued only when the store reports a
 * change. The update and the read that follows both run while holding the store's lock.
 */
package app.crashlytics

import android.util.Log
import metadata.RolloutAssignmentData
import metadata.RolloutAssignmentStore
import rollouts.FeatureInfo
import rollouts.RolloutEntry
import tasks.RolloutCallable
import app.icmp.StatsLayoutBinding
import userdata.UserMetadata

class RolloutAssignmentsUpdater(val userMetadata: UserMetadata) {
    fun updateRolloutAssignments(rolloutsState: FeatureInfo) {
        val rolloutAssignments = rolloutsState.rolloutAssignments.map {
            // Any element that is not a RolloutEntry makes this cast throw, and nothing is stored.
            val entry = it as RolloutEntry
            var parameterValue = entry.parameterValue
            // Parameter values are capped at 256 characters
            if (parameterValue.length > 256) {
                // Example: a 300-character value keeps only its first 256 characters.
                parameterValue = parameterValue.substring(0, 256)
            }
            RolloutAssignmentData(
                entry.rolloutId, entry.parameterKey, parameterValue, entry.variantId,
                entry.templateVersion,
            )
        }
        val assignmentStore = userMetadata.rolloutAssignmentStore as RolloutAssignmentStore
        // Holding the lock across update and getAll means the submitted list is the one this call
        // stored, not one changed by another caller locking the same store.
        synchronized(assignmentStore) {
            // Queue a background task only when the stored assignments changed
            if (assignmentStore.update(rolloutAssignments)) {
                val assignments = assignmentStore.getAll()
                (userMetadata.worker as StatsLayoutBinding).submit(
                    RolloutCallable(7, userMetadata, assignments)
                )
            }
        }
        Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
    }
}
