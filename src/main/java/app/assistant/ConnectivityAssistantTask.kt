/*
 * Builds an assistant feed from the job results stored for this task's id by checking each recipe
 * from the remote config against them. It then wraps the feed and the time the checks took in a
 * ConnectivityCheckResult, broadcasts it as JSON, and reports completion. super.runTest has to run
 * first because it sets taskId, which keys both the result lookup and the result's ids. For each
 * recipe, the and-fields and or-fields conditions are read from a field map built by the
 * RecipeEvaluator for each matching job result. Matching recipes add their assistantResult to the
 * feed, which is then sorted by category and then by priority.
 */
package app.assistant

import android.content.Context
import android.content.Intent
import app.jobs.Transformer
import app.network.ServiceHolder
import app.recipe.RecipeEvaluator
import app.result.CoreResult
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper as DateTimeRepository
import assistant.analysis.AssistantAnalysisResult as SdkResultItem
import job.JobIdFactory
import java.util.UUID
import mapping.FieldMapper as AssistantBroadcastMapper
import measurement.BaseTestTask
import org.json.JSONObject

/**
 * The base class takes its event recorder, network and service-state detectors and connection
 * repository from ServiceLocator.sdkComponent when the task is constructed.
 */
internal class ConnectivityAssistantTask(
    private val assistant: ServiceHolder,
    private val dateTimeRepository: DateTimeRepository,
    private val context: Context,
    assistantJobToBroadcastMapper: AssistantBroadcastMapper,
    jobIdFactory: JobIdFactory,
    taskName: String
) : BaseTestTask(
    jobIdFactory, ServiceLocator.sdkComponent.eventRecorder(), dateTimeRepository,
    ServiceLocator.sdkComponent.continuousNetworkDetector(), ServiceLocator.sdkComponent.serviceStateDetector(),
    ServiceLocator.sdkComponent.connectionRepository(), taskName
) {

    /**
     * Assigned only in runTest, so reading it before a run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var connectivityCheckResult: ConnectivityCheckResult
    private val broadcastMapper: Transformer = assistantJobToBroadcastMapper
    /**
     * Serves as the test type, as the type stored in the result, and as the name passed to the
     * listener.
     */
    private val assistantName: String = "CONNECTIVITY_ASSISTANT"

    override fun getTestType() = assistantName
    // The task's id (taskId) is set by the base's runTest.
    override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, isDebug: Boolean) {
        super.runTest(scheduledTimeMs, dataEndpoint, isDebug)
        // The measured duration covers reading results and evaluating recipes, but not mapping or
        // broadcasting.
        val processingStartTime = System.currentTimeMillis()

        val coreResults = assistant.jobResultStorage.coreResults
        // The list is copied while the map's monitor is held, so the loops below work on a
        // snapshot of this task's results.
        val storedResults = synchronized(coreResults) {
            coreResults[taskId]?.toList()
        }

        // A missing or empty result list gives an empty feed without any recipe being looked at.
        val assistantFeed = storedResults
                ?.takeIf { it.isNotEmpty() }
                ?.let { jobResults ->
                    val recipeResults = ArrayList<SdkResultItem>()
                    for (recipe in assistant.remoteConfig.config.measurementConfig.assistantConfig.recipes.toList()) {
                        val recipeEvaluator = assistant.recipeEvaluator
                        val allOf = recipe.andFields
                        val anyOf = recipe.orFields
                        // A recipe with no conditions at all is skipped.
                        if (jobResults.isEmpty() || (anyOf.isEmpty() && allOf.isEmpty())) {
                            continue
                        }

                        // A condition key names its job before the first dot and the field after it
                        val requiredJobs = allOf.distinctBy { it.key.split(".")[0] }
                                .union(anyOf.distinctBy { it.key.split(".")[0] })
                                .distinctBy { it.key.split(".")[0] }
                        // Names are uppercased because jobName() is compared with the uppercased
                        // job part; keys wifi.rssi, wifi.ssid and cell.level give WIFI and CELL.
                        val requiredJobNames = requiredJobs.map { it.key.split(".")[0].uppercase() }
                        var matchingJobCount = 0
                        for (jobResult in jobResults) {
                            if (requiredJobNames.contains(jobResult.jobName())) {
                                matchingJobCount++
                            }
                        }
                        // The count must equal the number of distinct jobs. With WIFI and CELL
                        // required, results [WIFI, CELL] count 2 and are checked, while [WIFI]
                        // counts 1 and the recipe is skipped.
                        if (matchingJobCount != requiredJobs.size) {
                            continue
                        }

                        // Null means no condition of that kind has been checked yet. This keeps
                        // "not checked" apart from false when the result is decided.
                        var anyOfSatisfied: Boolean? = null
                        var allOfSatisfied: Boolean? = null
                        for (jobResult in jobResults) {
                            val evaluatedResult = if (jobResult is CoreResult) {
                                // The selected item is preferred and the first item is the
                                // fallback. A CoreResult with no items adds nothing to either
                                // flag.
                                val coreResultItem = jobResult.coreResultItems.firstOrNull { it.status?.isSelected == true }
                                        ?: jobResult.coreResultItems.firstOrNull()
                                if (coreResultItem == null) {
                                    recipeEvaluator.logger.d("CoreResult has no coreResultItems")
                                    continue
                                }
                                coreResultItem
                            } else {
                                jobResult
                            }
                            // The field map is keyed by field name, the part of a condition key
                            // after the dot.
                            val fieldValues = recipeEvaluator.resultMapper.toFieldMap(evaluatedResult)

                            for (condition in allOf) {
                                val keyParts = condition.key.split(".")
                                val jobName = keyParts[0]
                                // A key without a dot has no second part, so this throws
                                // IndexOutOfBoundsException.
                                val fieldName = keyParts[1]
                                if (jobResult.jobName() == jobName.uppercase()) {
                                    var checkedCondition = condition
                                    var value = fieldValues[fieldName]
                                    // CELLS_INFO and http_head_latency fields go through
                                    // RecipeEvaluator helpers that return a replacement condition
                                    // and value. Both checks can apply in turn.
                                    if (fieldName.contains("CELLS_INFO")) {
                                        val (cellsCondition, cellsValue) =
                                                RecipeEvaluator.resolveCellsInfo(keyParts, value, checkedCondition)
                                        checkedCondition = cellsCondition
                                        value = cellsValue
                                    }
                                    if (fieldName.contains("http_head_latency")) {
                                        val (latencyCondition, latencyValue) =
                                                RecipeEvaluator.resolveHttpHeadLatency(keyParts, value, checkedCondition)
                                        checkedCondition = latencyCondition
                                        value = latencyValue
                                    }
                                    val satisfied = RecipeEvaluator.isSatisfied(checkedCondition, value)
                                    // The first checked condition sets the flag, and later ones
                                    // are ANDed in; true and then false gives false.
                                    allOfSatisfied = if (allOfSatisfied == null) satisfied else allOfSatisfied && satisfied
                                }
                            }

                            for (condition in anyOf) {
                                val keyParts = condition.key.split(".")
                                val jobName = keyParts[0]
                                val fieldName = keyParts[1]
                                // Only or-conditions that name this result's job are checked.
                                if (jobResult.jobName() != jobName.uppercase()) {
                                    continue
                                }
                                var checkedCondition = condition
                                var value = fieldValues[fieldName]
                                if (fieldName.contains("CELLS_INFO")) {
                                    val (cellsCondition, cellsValue) =
                                            RecipeEvaluator.resolveCellsInfo(keyParts, value, checkedCondition)
                                    checkedCondition = cellsCondition
                                    value = cellsValue
                                }
                                if (fieldName.contains("http_head_latency")) {
                                    val (latencyCondition, latencyValue) =
                                            RecipeEvaluator.resolveHttpHeadLatency(keyParts, value, checkedCondition)
                                    checkedCondition = latencyCondition
                                    value = latencyValue
                                }
                                val satisfied = RecipeEvaluator.isSatisfied(checkedCondition, value)
                                // The first checked condition sets the flag, and later ones are
                                // ORed in; false and then true gives true.
                                anyOfSatisfied = if (anyOfSatisfied == null) satisfied else anyOfSatisfied || satisfied
                            }
                        }

                        // If only the or-flag was set, it decides; if only the and-flag was set,
                        // it decides. If both were set, both must be true. If neither was set, the
                        // recipe does not match.
                        val isMatch = if (anyOfSatisfied != null && allOfSatisfied == null) {
                            anyOfSatisfied
                        } else if (anyOfSatisfied == null && allOfSatisfied != null) {
                            allOfSatisfied
                        } else {
                            allOfSatisfied == true && anyOfSatisfied == true
                        }
                        // A matching recipe with a null assistantResult adds nothing to the feed.
                        val recipeResult = if (isMatch) recipe.assistantResult else null
                        if (recipeResult != null) {
                            recipeResults.add(recipeResult)
                        }
                    }
                    // Results with a priority of -1 are left out of the feed
                    recipeResults
                            .filter { recipeResult -> recipeResult.priority != -1 }
                            .ifEmpty { emptyList() }
                            .sortedWith(compareBy<SdkResultItem>({ it.category }, { it.priority }))
                } ?: listOf()

        val processingEndTime = System.currentTimeMillis()
        // The time is measured with the wall clock, so a clock change during processing can skew
        // it.
        val processingDuration = processingEndTime - processingStartTime

        // A job's id is its task's id (JobIdFactory).
        connectivityCheckResult = ConnectivityCheckResult(
            taskId,
            taskId,
            this.taskName,
            assistantName,
            dataEndpoint,
            System.currentTimeMillis(),
            assistantFeed,
            processingDuration,
            UUID.randomUUID().toString()
        )

        // The mapper's output is cast to JSONObject below, and its string form is the
        // ASSISTANT_RESULT extra.
        val broadcastMessage = broadcastMapper.transform(connectivityCheckResult)
        (broadcastMessage as JSONObject).toString(4)
        // Only receivers holding the package-prefixed assistant permission get this broadcast.
        val intent = Intent()
        intent.action = "sdk.assistant.action.new_result_received"
        intent.putExtra("ASSISTANT_RESULT", broadcastMessage.toString())
        intent.putExtra("ASSISTANT_TASK_NAME", this.taskName)
        // If applicationContext is null, no broadcast is sent, but the task still finishes and
        // notifies the listener.
        context.applicationContext?.sendBroadcast(
            intent,
            context.packageName + ".assistant.RECEIVE_BROADCAST_PERMISSION"
        )

        // The task is marked finished before the listener is told, and the listener is skipped
        // when getListener() returns null.
        markFinished(scheduledTimeMs)
        getListener()?.onComplete(assistantName, connectivityCheckResult)
    }
}
