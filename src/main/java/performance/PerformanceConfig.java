/*
 * Reads a bundled JSON resource that lists apps, each with thresholds per rating, and parses it
 * into AppEntry objects sorted by name. It then merges every app's thresholds into one
 * PerformanceRequirements, keeping the strictest value per rating and metric, and builds the
 * choice lists from rows saved in the database. loadConfig is the entry point, and it does work
 * only while apps is null. Once apps has been assigned, later loadConfig calls, including those
 * made inside parseConfig and getAppChoices, return at once. getAppChoices refills choices and
 * selectedChoices in place on each call.
 */
package performance;

import android.app.Application;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.util.Logger2;

import choice.ChoiceState;
import choice.SavedChoice;

import io.sentry.ISpan;
import io.sentry.Sentry;

import settings.ISettingRepository;

import speedtest.db.ChoiceDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PerformanceConfig implements ISettingRepository {

  /**
   * Supplies the resources for the raw config and the context for the database used in
   * getAppChoices.
   */
  public final Application application;

  /**
   * Holds a ChoiceState for each parsed app, in sorted app order, refilled by getAppChoices.
   */
  public final ArrayList choices = new ArrayList();
  // Call getAppChoices() before using
  public final ArrayList selectedChoices = new ArrayList();

  /**
   * Null until parseConfig assigns it, and both loadConfig and isLoaded key on that.
   */
  public ArrayList apps;

  /**
   * Merged thresholds across all apps, assigned near the end of parseConfig.
   */
  public PerformanceRequirements requirements;

  public PerformanceConfig(Application application) {
    this.application = application;
  }

  /**
   * Returns true only when this call read and parsed the config. It returns false both when apps
   * was already set and when reading or parsing failed, in which case the error is logged.
   */
  public final boolean loadConfig() {
    if (apps == null) {
      try {
        final JSONObject rawConfig = readRawConfig();
        parseConfig(rawConfig);
        return true;
      } catch (IOException | JSONException e) {
        Logger2.logErrorWithTag(e, "PerformanceConfig");
        return false;
      }
    }
    return false;
  }

  public final JSONObject readRawConfig() throws IOException, JSONException {
    final InputStream inputStream = application.getResources().openRawResource(R.raw.app_performance_config);
    Writer writer = new StringWriter();
    char[] buffer = new char[1024];
    // Text is copied in chunks of up to 1024 chars. A read error is logged, and whatever was read
    // so far is still parsed below.
    try {
      Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      int n;
      while ((n = reader.read(buffer)) != -1) {
        writer.write(buffer, 0, n);
      }
    } catch (IOException e) {
      Logger2.logErrorWithTag(e, "PerformanceConfig");
    } finally {
      // The raw stream is closed whether or not reading succeeded.
      inputStream.close();
    }
    String jsonString = writer.toString();
    // Malformed or empty text throws JSONException here, which loadConfig catches and logs.
    JSONObject jsonObject = new JSONObject(jsonString);
    return jsonObject;
  }

  public final void parseConfig(JSONObject jsonObject) throws JSONException {
    // An empty object leaves apps null, so a later loadConfig will read the resource again.
    if (jsonObject.length() == 0) {
      return;
    }
    // apps is set before any key is read, so even a missing apps array, which throws on the next
    // line, leaves it non-null, and later loadConfig calls then return at once.
    apps = new ArrayList();
    JSONArray appsJsonArray = jsonObject.getJSONArray("apps");
    for (int i = 0; i < appsJsonArray.length(); i++) {
      final JSONObject appJson = appsJsonArray.getJSONObject(i);
      final AppEntry app = new AppEntry();
      // A missing key skips this app's remaining fields, but the partly filled entry is still
      // added below.
      try {
        // Throws when the key is missing; the value itself is not kept
        appJson.getString("package");
        app.name = appJson.getString("name");
        JSONArray requirementsJsonArray = appJson.getJSONArray("overall_requirements");
        app.requirements = new PerformanceRequirements(requirementsJsonArray);
        app.parseActivities(appJson.getJSONArray("activities"));
        app.iconPath = appJson.getString("icon_path");
      } catch (JSONException e) {
        Logger2.logErrorWithTag(e, "AppPerformance");
      }
      apps.add(app);
    }

    // Sorts the apps by name before they are combined.
    Collections.sort(apps, (a, b) -> ((AppEntry) a).name.compareTo(((AppEntry) b).name));

    ArrayList requirementList = new ArrayList();
    // apps was already set above, so this call returns false without rereading, and the same holds
    // for the call under the empty check.
    loadConfig();
    ArrayList appsToUse = apps;
    if (appsToUse.size() == 0) {
      loadConfig();
      appsToUse = apps;
    }
    for (Iterator it = appsToUse.iterator(); it.hasNext(); ) {
      AppEntry app = (AppEntry) it.next();
      requirementList.add(app.requirements);
    }

    // Starts empty, and a rating is added when the first app supplying it is seen.
    PerformanceRequirements combined = new PerformanceRequirements();
    combined.requirementMap = new HashMap<>();
    // Each app's requirements are folded into combined rating by rating, ROCKET included, so each
    // app must define every rating, since its map is read without a null check.
    for (PerformanceRequirements requirements : (ArrayList<PerformanceRequirements>) requirementList) {
      for (PerformanceRating rating : PerformanceRating.values()) {
        PerformanceRating foundRating = null;
        long maxLatency = 0;
        long minDownload = 0;
        long minUpload = 0;
        for (Metric metric : Metric.values()) {
          // This app's threshold for the metric, compared below with the value already held in
          // combined.
          long minVal = ((PerformanceRequirement) requirements.requirementMap.get(rating)).getThreshold(metric);
          if (combined.requirementMap.containsKey(rating) == false) {
            // The first requirement seen for a rating is stored as it is
            combined.requirementMap.put(rating, requirements.requirementMap.get(rating));
          }
          {
            foundRating = rating;
            Direction direction;

            final PerformanceRequirement currentRequirement = (PerformanceRequirement) combined.requirementMap.get(rating);
            long currentValue = currentRequirement.getThreshold(metric);

            // Whether a greater or a smaller value of the metric is better
            switch (metric) {
              case DOWNLOAD:
                direction = Direction.GREATER_BETTER;
                break;
              case UPLOAD:
                direction = Direction.GREATER_BETTER;
                break;
              case LATENCY:
                direction = Direction.SMALLER_BETTER;
                break;
              default:
                direction = Direction.SMALLER_BETTER;
            }

            // Keep the stricter of the two thresholds
            if (direction == Direction.GREATER_BETTER) {
              if (minVal > currentValue) {
                switch (metric) {
                  case DOWNLOAD:
                    minDownload = minVal;
                    break;
                  case UPLOAD:
                    minUpload = minVal;
                    break;
                  case LATENCY:
                    maxLatency = minVal;
                    break;
                }
              }
              else {
                switch (metric) {
                  case DOWNLOAD:
                    minDownload = currentValue;
                    break;
                  case UPLOAD:
                    minUpload = currentValue;
                    break;
                  case LATENCY:
                    maxLatency = currentValue;
                    break;
                }
              }
            }
            else {
              if (minVal < currentValue) {
                switch (metric) {
                  case DOWNLOAD:
                    minDownload = minVal;
                    break;
                  case UPLOAD:
                    minUpload = minVal;
                    break;
                  case LATENCY:
                    maxLatency = minVal;
                    break;
                }
              }
              else {
                switch (metric) {
                  case DOWNLOAD:
                    minDownload = currentValue;
                    break;
                  case UPLOAD:
                    minUpload = currentValue;
                    break;
                  case LATENCY:
                    maxLatency = currentValue;
                    break;
                }
              }
            }
          }
        }
        // For the first app its own thresholds are stored again in place of the entry just
        // put. Example: thresholds of 5 and 8 for download keep 8, while latencies of 40 and 30
        // keep 30.
        PerformanceRequirement requirement = new PerformanceRequirement();
        requirement.rating = foundRating;
        requirement.maxLatency = maxLatency;
        requirement.minDownload = minDownload;
        requirement.minUpload = minUpload;
        // The merged values replace the entry in combined, so the next app is compared against
        // them.
        combined.requirementMap.put(rating, requirement);
      }
    }

    // The AWESOME entry is rebuilt through this factor, and with 1f the values come back
    // unchanged: a download threshold of 50000 gives Math.round(50000f) = 50000.
    final float AWESOME_MULTIPLIER = 1f;
    // Needs an AWESOME entry in combined, which exists once at least one parsed app defines
    // AWESOME.
    final PerformanceRequirement awesomeRequirement = (PerformanceRequirement) combined.requirementMap.get(PerformanceRating.AWESOME);
    long newMinDownload = Math.round(awesomeRequirement.minDownload * AWESOME_MULTIPLIER);
    long newMinUpload = Math.round(awesomeRequirement.minUpload * AWESOME_MULTIPLIER);
    long newMaxLatency = Math.round(awesomeRequirement.maxLatency * AWESOME_MULTIPLIER);
    final PerformanceRequirement requirement = new PerformanceRequirement();
    requirement.rating = PerformanceRating.AWESOME;
    requirement.maxLatency = newMaxLatency;
    requirement.minDownload = newMinDownload;
    requirement.minUpload = newMinUpload;
    combined.requirementMap.put(PerformanceRating.AWESOME, requirement);

    requirements = combined;

    // Refreshes the choice lists from the database now that apps is set.
    getAppChoices();
  }

  public final ArrayList getAppChoices() {
    // Loads the config first if that has not happened yet, and after this apps must be non-null
    // for the loop below.
    loadConfig();
    final ArrayList apps = this.apps;
    final ArrayList choices = this.choices;
    choices.clear();
    final ArrayList selectedChoices = this.selectedChoices;
    selectedChoices.clear();
    for (AppEntry app : (ArrayList<AppEntry>) apps) {
      final ChoiceDao dao = SpeedTestDatabase.getInstance(application).choiceDao();
      final ChoiceState choiceState = new ChoiceState();
      // -1 marks that no position is saved, and it stays so unless a saved row is found.
      choiceState.position = -1;
      choiceState.app = app;
      final String name = app.name;
      final RoomDatabase database = dao.database;

      // Look up the saved choice for this app by name
      final ISpan parentSpan = Sentry.getSpan();
      SavedChoice appChoice = null;
      final ISpan span;
      // The query is traced as a child span only when a Sentry span is active.
      if (parentSpan != null) {
        span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.AppChoiceDao");
      } else {
        span = null;
      }
      // At most one row is read, matched on the app's name.
      final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM app_choice WHERE name= ? limit 1", 1);
      query.bindString(1, name);
      database.assertNotSuspendingTransaction();
      final Cursor cursor = DBUtil.query(database, query, false, null);
      try {
        int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
        int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
        if (cursor.moveToFirst()) {
          String savedName = cursor.getString(nameIndex);
          int savedPosition = cursor.getInt(positionIndex);
          appChoice = new SavedChoice(savedName, savedPosition);
        }
      } finally {
        // The cursor, the span and the pooled query are all released, even if a column lookup
        // throws.
        cursor.close();
        if (span != null) {
          span.finish();
        }
        query.release();
      }

      // A saved row with position 2 marks the app selected at 2 and adds it to selectedChoices.
      // With no row, the app stays unselected at -1 and appears only in choices.
      if (appChoice != null) {
        choiceState.selected = true;
        choiceState.position = appChoice.position;
      }
      choices.add(choiceState);
      if (choiceState.selected) {
        if (choiceState.position != -1) {
          selectedChoices.add(choiceState);
        }
      }
    }
    return choices;
  }

  /**
   * Returns the list as last built, without reloading or querying.
   */
  @Override
  public final ArrayList getChoices() {
    return choices;
  }

  @Override
  public final boolean isLoaded() {
    // True once parseConfig has assigned apps, even when that list is empty.
    return apps != null;
  }

  @Override
  public final void load() {
    loadConfig();
  }
}
