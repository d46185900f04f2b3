/*
 * Holds identifiers and session fields for one app and can regenerate its session stitching token.
 * The two accessors throw if their field has not been set yet. resetSessionStitchingToken makes a
 * new random token only when analytics storage consent is granted and clears it otherwise,
 * recording the time in both cases.
 */
package app.measurement;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.common.util.Clock;

import java.math.BigInteger;
import java.util.List;
import java.util.Locale;

public final class SessionState extends BaseSession
{
    public String appId;
    public String appIdSuffix;
    public String appInstanceId;
    public String appStore;
    public String appVersion;
    public int deviceType;
    public List eventFilters;
    public String firebaseInstanceId;
    public String gmpAppId;
    public long lastSessionTime;
    public int sessionIndex;
    public long sessionStart;
    public String sessionStitchingToken;
    public long sessionStitchingTimestamp;

    public SessionState(final AppComponents appComponents)
    {
        super(appComponents);
    }

    /**
     * Throws NullPointerException through checkNotNull if appInstanceId is still null.
     */
    public final String getAppInstanceId()
    {
        this.M();
        Preconditions.checkNotNull(this.appInstanceId);
        return this.appInstanceId;
    }

    public final String getAppIdSuffix()
    {
        super.I();
        this.M();
        Preconditions.checkNotNull((Object)this.appIdSuffix);
        return this.appIdSuffix;
    }

    @Override
    public final boolean isSessionSupported()
    {
        return true;
    }

    public final void resetSessionStitchingToken()
    {
        super.I();
        String token;
        if (!this.G().getConsent().isGranted(ConsentType.ANALYTICS_STORAGE))
        {
            this.zzj().verbose.log("Analytics Storage consent is not granted");
            token = null;
        }
        else
        {
            // 16 random bytes are 128 bits, at most 32 hex digits, and %032x pads with leading
            // zeros, so the token is always 32 lowercase hex characters.
            final byte[] bytes = new byte[16];
            this.H().getSecureRandom().nextBytes(bytes);
            token = String.format(Locale.US, "%032x", new BigInteger(1, bytes));
        }
        String state;
        if (token == null)
        {
            state = "null";
        }
        else
        {
            state = "not null";
        }
        // Logs only whether the token is set, never its value.
        this.zzj().verbose.log("Resetting session stitching token to ".concat(state));
        this.sessionStitchingToken = token;
        final Clock clock = ((AppComponents)this.a_3).clock;
        clock.getClass();
        // The timestamp is updated even when the token is cleared, and it uses wall-clock time.
        this.sessionStitchingTimestamp = System.currentTimeMillis();
    }
}
