/*
 * Follows SdkManager's consent switch through the services it starts. Enabling stores the user's
 * agreement and starts the SDK service twice, once to initialise and once to set consent, and
 * monitoring follows. Disabling stores the refusal, initialises again, withdraws consent and stops
 * the service. Robolectric records started services without running them, so runInSdkService
 * builds and starts SdkService by hand for each intent whose effect the test needs, then waits for
 * that effect.
 */
package app.consent2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.function.BooleanSupplier;

import app.bridge.IntentFactory;
import app.map2.MonsterPreferences;
import app.sdk.SdkService;
import app.sdk2.ServiceLocator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    // The Application of the manifest starts Koin in every test, so each start is stopped
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void enableAndDisableStoreTheChoiceAndPassItToTheSdkService() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // as the app joins it: from Koin
        SdkManager sdkManager = KoinJavaComponent.get(SdkManager.class);

        sdkManager.enableDataCollection();
        assertTrue(MonsterPreferences.hasUserAgreedToCollectData());
        // first the SDK is initialised for the app's client key (the stored SDK secret)
        Intent initialise = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("INITIALISE_SDK", initialise.getStringExtra("EXECUTION_TYPE"));
        // Only checks that the key is non-empty; its value is not compared.
        assertFalse(initialise.getStringExtra("API_KEY").isEmpty());
        // Waits until the service has recorded an initialisation time, which shows that
        // INITIALISE_SDK has run.
        runInSdkService(initialise, () -> ServiceLocator.getSdkComponent().getInstallationInfoRepository()
                .getKeyValueRepository().getLong("sdk_last_initialisation_time", null) != null);
        Intent consent = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(IntentFactory.SDK_SERVICE, consent.getComponent().getClassName());
        assertEquals(app.getPackageName(), consent.getComponent().getPackageName());
        assertEquals("SET_CONSENT", consent.getStringExtra("EXECUTION_TYPE"));
        assertTrue(consent.getBooleanExtra("CONSENT_GIVEN", false));
        // the SDK's service keeps it as its GDPR consent and starts monitoring
        runInSdkService(consent, () -> ServiceLocator.getSdkComponent().getGdprConsentStore().isGdprConsentGiven());
        assertTrue(ServiceLocator.getSdkComponent().getGdprConsentStore().isGdprConsentGiven());
        // The monitoring start is looked for only after the consent command has run in the
        // service.
        assertEquals("START_MONITORING", Shadows.shadowOf(app).getNextStartedService().getStringExtra("EXECUTION_TYPE"));

        sdkManager.disableDataCollection();
        // The key is kept with the value false rather than removed, so a refusal is stored instead
        // of cleared.
        assertTrue(MonsterPreferences.getPreferences().contains("pref_has_user_agreed_to_collect_data"));
        assertFalse(MonsterPreferences.hasUserAgreedToCollectData());
        assertEquals("INITIALISE_SDK", Shadows.shadowOf(app).getNextStartedService().getStringExtra("EXECUTION_TYPE"));
        consent = Shadows.shadowOf(app).getNextStartedService();
        assertEquals("SET_CONSENT", consent.getStringExtra("EXECUTION_TYPE"));
        assertFalse(consent.getBooleanExtra("CONSENT_GIVEN", true));
        // withdrawn: the store follows and the SDK's service is stopped
        runInSdkService(consent, () -> !ServiceLocator.getSdkComponent().getGdprConsentStore().isGdprConsentGiven());
        assertFalse(ServiceLocator.getSdkComponent().getGdprConsentStore().isGdprConsentGiven());
        // No further command is run; the stop is seen only as a recorded stopped service.
        assertEquals(IntentFactory.SDK_SERVICE, Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    // Runs the intent's command in the SDK's service, whose executor runs it on another thread, and
    // waits (at most 5 s) until its effect shows
    public static void runInSdkService(Intent intent, BooleanSupplier done) throws InterruptedException {
        // Runs onCreate and then onStartCommand with the intent, as the system does for a started
        // service.
        Robolectric.buildService(SdkService.class, intent).create().startCommand(0, 1);
        // Polls every 10 ms up to 500 times, about 5 s. If done never turns true the loop simply
        // ends, and the caller's next assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(10);
        Thread.sleep(50); // the rest of the command, after the effect waited for
    }
}
