/*
 * Drives the SDK's connectivity assistant end to end under Robolectric. Before each test, setUp
 * starts a config server, attaches the application context and saves the served config. After each
 * test, tearDown closes the server, the speed-test database and Koin. One test runs the
 * measurements task's three jobs and checks the ranked feed and its permission-guarded broadcast.
 * Another saves a config with a non-object recipe entry. The last calls RecipeEvaluator directly
 * to check its comparison ops and field resolution.
 */
package app.assistant

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import app.recipe.RecipeEvaluator
import app.sdk2.ServiceLocator
import app.stub.SdkConfigServer
import diagnostic.rules.Field
import measurement.TaskRun
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The served "measurements" task's CORE, HTTP_HEAD_LATENCY, then CONNECTIVITY_ASSISTANT (over
 * their results with the config's recipes), and the rules a recipe's condition is checked by.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectivityAssistantTest {
    private lateinit var server: SdkConfigServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = SdkConfigServer.start(0)
        ServiceLocator.sdkComponent.attachContext(app)
        // Saving the served config here means every test's jobs and recipes come from the server's
        // JSON.
        ServiceLocator.sdkComponent.configRepository().saveConfigJson(server.readConfig())
        SdkConfigServer.trustClient()
    }

    @After
    fun tearDown() {
        server.close()
        // The shared database instance is closed and set to null so the next test cannot reuse it.
        SpeedTestDatabase.instance?.let {
            it.close()
            SpeedTestDatabase.instance = null
        }
        // Stopping the global Koin context clears its definitions between tests.
        GlobalContext.stopKoin()
    }

    /**
     * Records every intent it receives, so a test can count deliveries and read their extras.
     */
    private class Receiver : BroadcastReceiver() {
        val received = ArrayList<Intent>()
        override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
    }

    @Test
    fun assistantJobBroadcastsTheMatchingRecipesResultsToHoldersOfItsPermission() {
        val permitted = Receiver()
        val other = Receiver()
        val filter = IntentFilter("sdk.assistant.action.new_result_received")
        // Both receivers listen for the same action, but only permitted names the permission; the
        // final assertion expects other to get nothing.
        app.registerReceiver(permitted, filter, app.packageName + ".assistant.RECEIVE_BROADCAST_PERMISSION", null)
        app.registerReceiver(other, filter)
        val taskRun = TaskRun()
        taskRun.run(taskRun.task("measurements", "CORE", "HTTP_HEAD_LATENCY", "CONNECTIVITY_ASSISTANT"))
        // Idling the main looper delivers the queued broadcasts before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle()

        // head_slow does not match and hidden has priority -1; connection_selected (category 0)
        // comes before head_answered (category 1).
        val result = taskRun.completed["CONNECTIVITY_ASSISTANT"] as ConnectivityCheckResult
        assertEquals(listOf(3, 1), result.assistantFeed.map { it.resultCode })
        val intent = permitted.received.single()
        assertEquals("measurements", intent.getStringExtra("ASSISTANT_TASK_NAME"))
        val feed = JSONObject(intent.getStringExtra("ASSISTANT_RESULT")!!).getJSONArray("ASSISTANT_FEED")
        // Reads indices 0 and 1 of the first feed entry's solutions, so this expects exactly 3
        // then 4 in that order.
        assertEquals(listOf(3, 4), (0 until 2).map { feed.getJSONObject(0).getJSONArray("solutions").getInt(it) })
        assertTrue(other.received.isEmpty())
    }

    @Test
    fun aRecipeEntryThatIsNoObjectIsSkippedAndTheOtherRecipesKept() {
        val repository = ServiceLocator.sdkComponent.configRepository()
        // Prepending 1 makes the recipes array start with a number, and the hash text is swapped
        // so the configHash check proves this JSON was saved.
        repository.saveConfigJson(server.readConfig().replace("\"assistant_recipes\": [", "\"assistant_recipes\": [1, ")
            .replace("stand-in-1", "stand-in-2"))
        assertEquals("stand-in-2", repository.config.configHash)
        // Four recipes remain, so the numeric entry is dropped without rejecting the whole list.
        assertEquals(4, repository.config.measurementConfig.assistantConfig.recipes.size)
    }

    @Test
    fun conditionsCompareTheResolvedFieldAsTheirOpSays() {
        // Each condition uses the same path, and only the op and expected value vary.
        fun field(op: String, expected: Any?) = Field("job.FIELD", op, expected)
        // Numbers compare by value whatever their JSON type; text and booleans by their text.
        assertTrue(RecipeEvaluator.isSatisfied(field("eq", 200), "200"))
        assertTrue(RecipeEvaluator.isSatisfied(field("eq", true), true))
        assertTrue(RecipeEvaluator.isSatisfied(field("neq", "wifi"), "cell"))
        assertTrue(RecipeEvaluator.isSatisfied(field("gte", 5), 5.0))
        // 5L is not less than 5, so lt fails even though the expected value is an Int.
        assertFalse(RecipeEvaluator.isSatisfied(field("lt", 5), 5L))
        // Ordering needs numbers; a missing value equals only a null expected value.
        assertFalse(RecipeEvaluator.isSatisfied(field("gt", "a"), "b"))
        assertTrue(RecipeEvaluator.isSatisfied(field("eq", JSONObject.NULL), null))
        assertFalse(RecipeEvaluator.isSatisfied(field("lte", 5), null))
        // An op the evaluator does not know gives false even when the values are equal.
        assertFalse(RecipeEvaluator.isSatisfied(field("like", 1), 1))

        // The HEAD latency's endpoint by its type, a cell by the first that has the field.
        val endpoints = "[{\"endpoint_type\":1,\"latency_ms\":30},{\"endpoint_type\":2,\"latency_ms\":90}]"
        val condition = field("gt", 50)
        // The path's index 2 selects the endpoint whose endpoint_type is 2, giving 90. Type 3 has
        // no endpoint, so the next line gets null.
        assertEquals(90, RecipeEvaluator.resolveHttpHeadLatency("job.http_head_latency.2.latency_ms".split("."), endpoints, condition).second)
        assertNull(RecipeEvaluator.resolveHttpHeadLatency("job.http_head_latency.3.latency_ms".split("."), endpoints, condition).second)
        // The first cell has no rsrp, so the second cell's -80 is returned.
        assertEquals(-80, RecipeEvaluator.resolveCellsInfo("core.CELLS_INFO.rsrp".split("."), "[{\"pci\":1},{\"rsrp\":-80}]", condition).second)
    }
}
