/*
 * Captures the device's time zone offset in minutes and a locale tag, built from the lowercased
 * language and country codes, once at initialization. Both are served through getters that call
 * verifyInitialized first.
 */
package app.measurement;

import android.accounts.AccountManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class LocaleInfo extends BaseHelper {
    public AccountManager accountManager;
    public long lastUpdateTime;

    public long offsetMinutes;

    public String localeTag;

    public Boolean cachedFlag;
    public LocaleInfo(AppComponents analyticsGuard) {
        super(analyticsGuard);
    }

    @Override
    public final boolean onInitialize() {
        Calendar instance = Calendar.getInstance();
        // Calendar fields 15 and 16 are ZONE_OFFSET and DST_OFFSET in milliseconds; for example,
        // 3600000 plus 3600000 converts to 120 minutes.
        this.offsetMinutes = TimeUnit.MINUTES.convert((long) (instance.get(15) + instance.get(16)), TimeUnit.MILLISECONDS);
        Locale locale = Locale.getDefault();
        this.localeTag = kotlin.collections.a_2.j(locale.getLanguage().toLowerCase(Locale.ENGLISH), "-", locale.getCountry().toLowerCase(Locale.ENGLISH));
        return false;
    }

    public final long getOffsetMinutes() {
        verifyInitialized();
        return this.offsetMinutes;
    }

    public final String getLocaleTag() {
        verifyInitialized();
        return this.localeTag;
    }
}
