/*
 * Builds the settings screen. It shows the SDK id, a version line with a bucket number from 1 to
 * 100 derived from that id, and switches for the monster and holiday features. The bucket comes
 * from a 32-bit hash of the id's UTF-8 bytes, computed inline in onCreate. setMonsterVisibility
 * and setHolidayMode are static and take the activity. Both store their choice in
 * MonsterPreferences and then update the badge, or start or tear down the holiday animation held
 * in the inherited actionBarController.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.map2.MonsterPreferences;
import app.sdk.SdkInitializer;
import app.ui.Analytics;
import app.ui.AppUtils;
import app.ui.listeners2.BaseDrawerActivity;
import app.ui.listeners2.ResultClickListener;
import app.ui.listeners2.SettingsCheckListener;
import app.ui.listeners2.SettingsClickListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import app.widget.MonsterAnimationItem;
import app.widget.MonsterAnimationView;

import insets.EdgeToEdgeHelper;

import meteor.test.and.grade.internet.connection.speed.R;

import monster.GlobalLayoutListener;
import monster.MonsterBadge;

import app.util.Logger2;

public class SettingsActivity extends BaseDrawerActivity {

    /**
     * Created lazily by setMonsterVisibility on its first call and reused after that.
     */
    public MonsterBadge badge;
    public SwitchCompat monsterSwitch;
    public SwitchCompat holidaySwitch;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        EdgeToEdgeHelper.applyEdgeToEdge(findViewById(R.id.settings_root_view));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarSettingsActivity);
        toolbar.setTitle(R.string.your_settings);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null. The resulting exception is logged, and setup goes
        // on without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (NullPointerException npe) {
            Logger2.logErrorWithTag(npe, "SettingsActivity");
        }

        toolbar.setNavigationOnClickListener(new SettingsClickListener(this, 0));

        findViewById(R.id.tvGeneralSettings)
                .setOnClickListener(new SettingsClickListener(this, 1));

        findViewById(R.id.tvDataCollectionSettings)
                .setOnClickListener(new SettingsClickListener(this, 2));

        String sdkId = SdkInitializer.getSdkId(this);
        // Stays 100 when the SDK id is null or empty, so the version line always ends with a
        // number.
        long meteorId = 100;
        if (sdkId != null && !sdkId.isEmpty()) {
            // Murmur3-style 32-bit hash of the id bytes (two bytes per block), reduced to 1..100
            byte[] key = sdkId.getBytes(StandardCharsets.UTF_8);
            final int c1 = 0xcc9e2d51;
            final int c2 = 0x1b873593;
            int len = key.length;
            int k1;
            int idx = 0;
            int bytes = len;
            int hash = 0xf7ca7fd2;
            // bytes & -2 rounds the length down to an even number, e.g. 7 bytes give 6 and three
            // two-byte blocks. Each block packs its first byte into the upper 16 bits and its
            // second into the lower 16.
            while (idx < (bytes & -2)) {
                k1 = ((key[idx++] & 0xff) << 16) | (key[idx++] & 0xff);
                k1 *= c1;
                k1 = (k1 << 15) | (k1>>>17); // ROTL32(k1,15);
                k1 *= c2;
                hash ^= k1;
                hash = (hash << 13) | (hash >>> 19);
                hash = (hash * 5) + 0xe6546b64;
            }

            // An odd length leaves one byte after the loop. It is mixed on its own, without the
            // rotate-and-multiply step on the hash.
            if ((bytes & 1) > 0) {
                k1 = key[idx] * c1;
                k1 = (k1 << 15) | (k1>>>17); // ROTL32(k1,15);
                k1 *= c2;
                hash ^= k1;
            }
            // Xoring in the length, then alternating shift-xors and multiplies, spreads every
            // input bit over the whole 32-bit value before the modulo.
            hash ^= bytes;
            hash ^= hash >>> 16;
            hash *= 0x85ebca6b;
            hash ^= hash >>> 13;
            hash *= 0xc2b2ae35;
            hash ^= hash >>> 16;
            if (hash < 0) {
                hash = -(~hash + 1);
            }
            // For a non-negative hash the result is 1 to 100, e.g. a hash of 1234 gives 1 + 34 =
            // 35.
            meteorId = 1 + Math.abs(hash) % 100;
        }

        TextView deviceIdLabel = (TextView) findViewById(R.id.tvDeviceIdLabel);
        TextView deviceIdTime = (TextView) findViewById(R.id.tvDeviceIdTime);
        // Shows the raw SDK id, which may be null, next to its label; the version text's listener
        // below receives both views.
        deviceIdTime.setText(sdkId);

        final StringBuilder b = new StringBuilder();
        b.append(AppUtils.getVersionName(this));
        b.append(" (");

        // If the lookup throws, this stays "()", so the middle part of the line reads "(())".
        String versionCodeString = "()"; // shows only brackets in case exception occurs
        try {
            versionCodeString = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Logger2.logErrorWithTag(nnfe, "Utils");
        } catch (NullPointerException npe) {
            Logger2.logErrorWithTag(npe, "Utils");
        }

        b.append(versionCodeString);
        b.append(")");
        b.append(" (");
        b.append(meteorId);
        b.append(")");
        // Has the form "<versionName> (<versionCode>) (<bucket>)".
        final String versionText = b.toString();

        TextView appVersion = (TextView) findViewById(R.id.tvMeteorVersion);
        appVersion.setText(versionText);

        appVersion.setClickable(true);
        appVersion.setOnClickListener(new ResultClickListener(deviceIdTime, deviceIdLabel));

        monsterSwitch = (SwitchCompat) findViewById(R.id.switchMonster);
        monsterSwitch.setChecked(MonsterPreferences.getInstance().isMonsterEnabled());
        monsterSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));

        TextView monsterVisibility = (TextView) findViewById(R.id.tvMonsterVisibility);
        monsterVisibility.setClickable(true);
        monsterVisibility.setOnClickListener(new SettingsClickListener(this, 3));

        // The holiday divider, switch and label are hidden, but the switch is still loaded from
        // the pref (default true) and all three get listeners.
        findViewById(R.id.settingHolidaysDivider).setVisibility(View.GONE);
        holidaySwitch = (SwitchCompat) findViewById(R.id.switchHolidaysMode);
        holidaySwitch.setVisibility(View.GONE);
        holidaySwitch.setChecked(MonsterPreferences.getInstance().getPreferences().getBoolean("pref_holidays_mode", true));
        holidaySwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));

        TextView holidayMode = (TextView) findViewById(R.id.tvHolidayMode);
        holidayMode.setVisibility(View.GONE);
        holidayMode.setClickable(true);
        holidayMode.setOnClickListener(new SettingsClickListener(this, 4));
    }


    public static void setMonsterVisibility(SettingsActivity target, boolean state) {
        if (target.badge == null) {
            target.badge = new MonsterBadge();
        }

        // When turning on, the pref is saved before the badge is shown. When turning off, the
        // badge is hidden before the pref is cleared.
        if (state == true) {
            Analytics.INSTANCE.trackEvent("monster_visibility","turned_monster_on");
            MonsterPreferences.getInstance().setMonsterEnabled(true);
            target.badge.showCountBadge();
        } else {
            Analytics.INSTANCE.trackEvent("monster_visibility","turned_monster_off","using_the_switch");
            target.badge.hideCountBadge();
            MonsterPreferences.getInstance().setMonsterEnabled(false);
        }
    }

    public static void setHolidayMode(SettingsActivity target, boolean state) {
        int EXPECTED_DECEMBER_START = 18;
        int EXPECTED_JANUARY_END = 7;

        if (state) {
            Analytics.INSTANCE.trackEvent("holiday_mode","holidays_on");
        } else {
            Analytics.INSTANCE.trackEvent("holiday_mode", "holidays_off");
        }

        // apply() updates the in-memory preferences at once, so the read on the next line returns
        // the state just written.
        MonsterPreferences.getInstance().getPreferences().edit().putBoolean("pref_holidays_mode", state).apply();

        if (MonsterPreferences.getInstance().getPreferences().getBoolean("pref_holidays_mode", true)) {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH is zero-based, so the named constants are compared. The window is
            // 18–31 December or 1–7 January, inclusive; e.g. 20 December passes and 8 January does
            // not.
            if ((month == Calendar.DECEMBER && dayOfMonth >= EXPECTED_DECEMBER_START) ||
                    (month == Calendar.JANUARY && dayOfMonth <= EXPECTED_JANUARY_END)) {
                View screenContentView = target.getWindow().getDecorView().findViewById(android.R.id.content);

                if (screenContentView != null) {
                    // Without an existing animation view, a global layout listener on the content
                    // view takes over. Otherwise the existing one is restarted.
                    if (target.actionBarController == null) {
                        ViewTreeObserver vto = screenContentView.getViewTreeObserver();
                        vto.addOnGlobalLayoutListener(new GlobalLayoutListener(1,target,screenContentView));
                    } else {
                        target.actionBarController.start();
                    }
                }
            }
        } else {
            // Turning the mode off tears down any running animation even outside the date window.
            MonsterAnimationView monsterAnimationView = target.actionBarController;

            if (monsterAnimationView !=  null) {
                ArrayList<MonsterAnimationItem> monsterItemList = monsterAnimationView.items;

                for (MonsterAnimationItem monsterAnimationItem : monsterItemList) {
                    for (ValueAnimator valueAnimator : monsterAnimationItem.animators) {
                        // Setting the repeat count to 0 before end() makes each animator stop at
                        // its final value instead of looping.
                        valueAnimator.setRepeatCount(0);
                        valueAnimator.end();
                    }

                    monsterAnimationView.container.removeView(monsterAnimationItem.itemView);
                }

                // The list is cleared only after the loop, since removing items while iterating it
                // would break the for-each.
                monsterItemList.clear();
            }
        }
    }

}
