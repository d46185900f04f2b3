/*
 * Robolectric tests of PerformanceConfig. The first test takes the instance that Application
 * exposes and loads the config it ships with. It then checks the choices and the ratings AppEntry
 * gives a speed result against config.requirements. The second test parses a two-app JSON made by
 * app() and checks how the apps' thresholds merge. Teardown clears the shared database instance
 * and stops Koin, so the next test starts over.
 */
package performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import choice.ChoiceState;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceConfigTest {

    // the choices are read from the process-wide database, which is closed and forgotten
    @After
    public void tearDown() {
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void theRawConfigLoadsAsTheSettingsServiceAndRatesResults() {
        PerformanceConfig config = Application.getPerformanceConfig();
        // One object serves both accessors, so loading it through one loads it for the other.
        assertSame(config, Application.getSettingsService());
        assertFalse(config.isLoaded());
        config.load();
        assertTrue(config.isLoaded());
        assertEquals(8, config.getChoices().size());
        // no app is chosen yet
        assertTrue(config.selectedChoices.isEmpty());
        // A position of -1 marks a choice that is not selected, matching the empty
        // selectedChoices; getChoices needs a cast to ChoiceState to read the position.
        assertEquals(-1, ((ChoiceState) config.getChoices().get(0)).position);

        SpeedTestResult result = new SpeedTestResult();
        result.downloadSpeed = 200000;
        result.uploadSpeed = 200000;
        result.latency = 10;
        // With 200 000 down and up and latency 10, the result clears the AWESOME thresholds of the
        // shipped config, and isRocket is true for the same figures.
        assertEquals(PerformanceRating.AWESOME, AppEntry.getRating(config.requirements, result));
        assertTrue(AppEntry.isRocket(result));
        // the worst of the three metrics rates the whole result
        result.latency = 5000;
        assertEquals(PerformanceRating.POOR, AppEntry.getRating(config.requirements, result));
        assertFalse(AppEntry.isRocket(result));
        // isRocket takes null and gives false rather than throwing.
        assertFalse(AppEntry.isRocket(null));
    }

    // An app of the config: each rating's thresholds, with its own download for AWESOME
    private static String app(String name, long awesomeDownload) {
        StringBuilder ratings = new StringBuilder();
        for (PerformanceRating rating : PerformanceRating.values()) {
            long download = rating == PerformanceRating.AWESOME ? awesomeDownload : 1000;
            ratings.append(ratings.length() == 0 ? "" : ",").append("{\"perf\":\"").append(rating)
                    .append("\",\"maxLat\":100,\"minDl\":").append(download).append(",\"minUl\":500}");
        }
        return "{\"name\":\"" + name + "\",\"package\":\"" + name + "\",\"icon_path\":\"\",\"activities\":[],"
                + "\"overall_requirements\":[" + ratings + "]}";
    }

    @Test
    public void theAppsThresholdsMergeToTheStrictestTheFirstAppsToo() throws Exception {
        PerformanceConfig config = Application.getPerformanceConfig();
        // Audio, listed first, asks 9000 for AWESOME and Browsing asks 5000. The merged AWESOME
        // minimum download is expected to be the higher, 9000, so the first app's figure survives
        // rather than being replaced by the second's.
        config.parseConfig(new JSONObject("{\"apps\":[" + app("Audio", 9000) + "," + app("Browsing", 5000) + "]}"));
        assertEquals(9000, config.requirements.getRequirement(PerformanceRating.AWESOME).minDownload);
    }
}
