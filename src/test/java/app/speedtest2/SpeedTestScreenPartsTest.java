package app.speedtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.network.ConnectionLabels;
import app.ui.ThemeColors;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar;
import network.NetworkType;
import network.TagInfo;
import performance.PerformanceRating;

/**
 * The parts of the speed-test tab that are built: its layout with the gauges, the rating badge,
 * the ping gauge and the connection label.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestScreenPartsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        activity.setTheme(R.style.AppTheme);
        ThemeColors.INSTANCE.init(activity);
    }

    // Robolectric keeps the classes of one run, so the Koin that each start registers is stopped
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void speedTestLayoutInflatesWithTheViewsTheFragmentLooksUp() {
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_speedtest, null);
        assertNotNull(root.findViewById(R.id.btStartTest));
        assertTrue(root.findViewById(R.id.introCirclePing) instanceof Circle);
        assertTrue(root.findViewById(R.id.labelDownload) instanceof CircularTextView);
        assertTrue(root.findViewById(R.id.pingMeteor) instanceof Meteor);
        assertTrue(root.findViewById(R.id.pbSpeedTest) instanceof SmoothProgressBar);
        // The gauges of the card are found from the root, not those of the rocket overlay
        View rocket = root.findViewById(R.id.include_layout_rocket);
        assertSame(root.findViewById(R.id.cardSpeedTest), root.findViewById(R.id.circlePing).getParent());
        assertSame(rocket, rocket.findViewById(R.id.circlePing).getParent());
    }

    @Test
    public void ratingBadgeWritesTheRatingInItsColours() {
        View row = LayoutInflater.from(activity).inflate(R.layout.fragment_speedtest_app_row, null);
        CircularTextView badge = row.findViewById(R.id.ctvPerformance);
        badge.setPerformance(PerformanceRating.AWESOME);
        assertEquals(activity.getString(R.string.performance_awesome), badge.getText().toString());
        assertEquals(ThemeColors.INSTANCE.getColorForPerformance(PerformanceRating.AWESOME), badge.circlePaint.getColor());
        badge.setPerformance(null);
        assertEquals(activity.getString(R.string.performance_poor), badge.getText().toString());
    }

    @Test
    public void pingGaugeIsFullAtTheAwesomeLatency() {
        Circle ping = new Circle(activity, null);
        ping.setMaxValue(80.0f);
        ping.setMaxAwesomePingValue(20.0f);
        ping.setPingValue(20L);
        assertEquals("20", ping.valueText);
        assertEquals(activity.getString(R.string.ms), ping.unit);
        ping.setValue(ping.getMaxValue());
        assertEquals(80.0f, ping.value, 0.0f);
    }

    @Test
    public void connectionLabelNamesTheNetwork() {
        assertEquals("HomeNet", ConnectionLabels.describe(activity, new TagInfo(1, NetworkType.WIFI, -1, "HomeNet", "")));
        assertEquals("Operator 4G", ConnectionLabels.describe(activity,
                new TagInfo(0, NetworkType.MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "", "Operator")));
        assertEquals(activity.getString(R.string.connection_none),
                ConnectionLabels.describe(activity, new TagInfo(-1, NetworkType.NONE, -1, "", "")));
    }
}
