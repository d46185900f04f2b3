/*
 * Holds the arguments for one of two deferred updates so they can be run later as a Runnable. Kind
 * 0, set by the EventHub constructor, applies new consent settings; kind 1, set by the
 * ScreenTracker constructor, records a screen change. The shared primary, secondary, time and flag
 * fields carry each constructor's arguments to run unchanged.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.y9_2;

public final class ExposureTask implements Runnable {
    public final int kind;
    public final Object primary;
    public final long time;
    public final boolean flag;
    public final Object secondary;
    public final BaseSession owner;


    public ExposureTask(EventHub eventHub, ConsentSettings consentSettings, long time, boolean flag, ConsentSettings consentSettings2) {
        this.kind = 0;
        this.primary = consentSettings;
        this.time = time;
        this.flag = flag;
        this.secondary = consentSettings2;
        this.owner = eventHub;
    }

    public ExposureTask(ScreenTracker screenTracker, ActivityInfo activityInfo, ActivityInfo activityInfo2, long time, boolean flag) {
        this.kind = 1;
        this.primary = activityInfo;
        this.secondary = activityInfo2;
        this.time = time;
        this.flag = flag;
        this.owner = screenTracker;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                EventHub eventHub = (EventHub) this.owner;
                ConsentSettings consentSettings = (ConsentSettings) this.primary;
                // The session is prepared with the new settings before logConsent records them
                // with this task's time and flag. The secondary consent pair is logged only when
                // SECONDARY_CONSENT_FLAG is on for the null key.
                eventHub.prepareSession(consentSettings);
                EventHub.logConsent(eventHub, consentSettings, this.time, false, this.flag);
                y9_2.a();
                AppComponents appComponents = (AppComponents) eventHub.a_3;
                if (appComponents.flagValues.getBoolean(null, FeatureFlags.SECONDARY_CONSENT_FLAG)) {
                    EventHub.logSecondaryConsent(eventHub, consentSettings, (ConsentSettings) this.secondary);
                }
                return;
            }
            default: {
                ((ScreenTracker) this.owner).recordScreenChange((ActivityInfo) this.primary, (ActivityInfo) this.secondary, this.time, this.flag, null);
                return;
            }
        }
    }
}
