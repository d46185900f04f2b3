/*
 * Static helpers for the UI. They hide the keyboard, convert dp to pixels, and swap URL spans in
 * text for PrivacyLinkSpan instances bound to a LinkClickListener. They also build a JSON list of
 * the chosen apps rated against a speed test, read the app version name, test whether a fragment
 * is attached, set a Circle gauge's value and unit from a kbps reading, and apply the stored
 * colour theme to an activity.
 */
package app.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.links.LinkClickListener;
import app.util.Logger2;
import app.map2.MapColorTheme;
import app.map2.MonsterPreferences;
import choice.ChoiceState;
import model.SpeedTestResult;
import app.ui.listeners2.BaseDrawerActivity;

import performance.AppEntry;
import performance.PerformanceConfig;

public abstract class AppUtils {
    /**
     * A single Random instance shared by all callers.
     */
    public static final Random random = new Random();

    static {
        new DecimalFormat("####");
    }

    /**
     * Uses the application context rather than the view's own context. A missing
     * InputMethodManager is ignored.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) Application.instance.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Works on a copy of the spanned text. Each URLSpan is replaced by a PrivacyLinkSpan that
     * keeps the same start, end, flags and URL and carries the given listener.
     */
    public static SpannableString replaceUrlSpans(Spanned textWithUrlSpans, LinkClickListener listener) {
        SpannableString spannableString = new SpannableString(textWithUrlSpans);
        for (URLSpan uRLSpan : (URLSpan[]) spannableString.getSpans(0, spannableString.length(), URLSpan.class)) {
            int spanStart = spannableString.getSpanStart(uRLSpan);
            int spanEnd = spannableString.getSpanEnd(uRLSpan);
            int spanFlags = spannableString.getSpanFlags(uRLSpan);
            // The old span is removed first, so only the new clickable span stays on that range.
            spannableString.removeSpan(uRLSpan);
            String url = uRLSpan.getURL();
            PrivacyLinkSpan privacyLinkSpan = new PrivacyLinkSpan();
            privacyLinkSpan.url = url;
            privacyLinkSpan.listener = listener;
            spannableString.setSpan(privacyLinkSpan, spanStart, spanEnd, spanFlags);
        }
        return spannableString;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * If loading the performance config fails, the app choices are fetched instead. The method
     * then gathers the app of each non-null selected choice and returns null when none remain.
     * Otherwise it returns an object with an apps array, one entry per AppEntry holding its name,
     * icon name and rating against this speed test.
     */
    public static JSONObject buildAppsJson(SpeedTestResult speedTestResult) {
        ArrayList apps = new ArrayList();
        PerformanceConfig performanceConfig = Application.getPerformanceConfig();
        if (!performanceConfig.loadConfig()) {
            performanceConfig.getAppChoices();
        }
        Iterator it = ((ArrayList) performanceConfig.selectedChoices).iterator();
        while (it.hasNext()) {
            ChoiceState choiceState = (ChoiceState) it.next();
            if (choiceState != null) {
                apps.add(choiceState.app);
            }
        }
        if (apps.isEmpty()) {
            return null;
        }
        JSONArray jSONArray = new JSONArray();
        for (Object obj : apps) {
            if (obj instanceof AppEntry) {
                AppEntry appEntry = (AppEntry) obj;
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("name", appEntry.name);
                    // Strips every ".png" from the icon path and adds a prefix. For example,
                    // "video.png" becomes "icon_video".
                    jSONObject.put("icon_path", "icon_" + appEntry.iconPath.replace(".png", ""));
                    jSONObject.put("performance", AppEntry.getRating(appEntry.requirements, speedTestResult));
                    jSONArray.put(jSONObject);
                } catch (JSONException e) {
                    // A failed entry is logged and left out, and the remaining apps are still
                    // written.
                    Logger2.logErrorWithTag(e, "Utils");
                }
            }
        }
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject2.put("apps", jSONArray);
            return jSONObject2;
        } catch (JSONException e2) {
            // Even on failure the object is returned, possibly without the apps key.
            Logger2.logErrorWithTag(e2, "Utils");
            return jSONObject2;
        }
    }

    /**
     * Falls back to "unknown" when the package lookup fails or hits a null.
     */
    public static String getVersionName(ContextWrapper contextWrapper) {
        String str = "unknown";
        try {
            str = contextWrapper.getPackageManager().getPackageInfo(contextWrapper.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logErrorWithTag(e, "Utils");
        } catch (NullPointerException e2) {
            Logger2.logErrorWithTag(e2, "Utils");
        }
        return str;
    }

    /**
     * True only when the fragment is added and not detached.
     */
    public static boolean isFragmentActive(Fragment fragment) {
        return (fragment.isDetached() || !fragment.isAdded()) ? false : true;
    }

    /**
     * The speed is taken as kbps, and scaleMax is given in Mbps. Below 1000 kbps the value is
     * shown in kbps with a scale of scaleMax*1000. Below 1,000,000 kbps it is shown in Mbps.
     * Otherwise it is shown in Gbps with a scale of scaleMax/1000.
     */
    public static void setSpeedValue(Context context, Circle circle, float scaleMax, long speed) {
        float kbps = (float) speed;
        if (kbps < 1000.0f) {
            circle.setNumberFormat(NumberFormat.getIntegerInstance(Locale.US));
            circle.setMaxValue(scaleMax * 1000.0f);
            circle.setUnit(context.getString(R.string.kbps));
            circle.showValue(kbps);
            return;
        }
        if (kbps < 1000000.0f) {
            float mbps = kbps / 1000.0f;
            // Values under 100 use the gauge's own decimal pattern, and larger ones show no
            // decimals. For example, 2500 kbps shows 2.5 with the pattern, while 150000 kbps shows
            // 150.
            if (mbps < 100.0f) {
                circle.decimalFormat = new DecimalFormat(circle.decimalPattern);
            } else {
                circle.decimalFormat = new DecimalFormat("0");
            }
            circle.setMaxValue(scaleMax);
            circle.setUnit(context.getString(R.string.mbps));
            circle.showValue(mbps);
            return;
        }
        float gbps = kbps / 1000000.0f;
        if (gbps < 100.0f) {
            circle.decimalFormat = new DecimalFormat(circle.decimalPattern);
        } else {
            circle.decimalFormat = new DecimalFormat("0");
        }
        circle.setMaxValue(scaleMax / 1000.0f);
        circle.setUnit(context.getString(R.string.gbps));
        circle.showValue(gbps);
    }

    /**
     * Reads pref_selected_theme, defaulting to the NORMAL value. Only COLOR_BLIND_RED and NORMAL
     * set a style; any other theme leaves the activity's theme unchanged.
     */
    public static void applyTheme(BaseDrawerActivity activity) {
        MonsterPreferences preferences = MonsterPreferences.getInstance();
        preferences.getClass();
        switch (MapColorTheme.getSelectedThemeFromValue(MonsterPreferences.getPreferences().getInt("pref_selected_theme", MapColorTheme.NORMAL.getValue()))) {
            case COLOR_BLIND_RED:
                activity.setTheme(R.style.AppTheme_ColorBlind_Red);
                break;
            case NORMAL:
                activity.setTheme(R.style.AppTheme);
                break;
        }
    }
}
