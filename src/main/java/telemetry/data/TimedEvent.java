/*
 * Models a named event with key-value pairs, a time and an occurrence count, and turns a list of
 * events into a JSON array string. Only the name and the pairs decide equality and hashing.
 */
package telemetry.data;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TimedEvent {
    public final String name;
    public final KeyValuePair[] pairs;
    public final long time;
    /**
     * This field is left out of equals and hashCode, so changing it leaves the event's hash
     * unchanged.
     */
    public int occurrences;

    public TimedEvent(String name, KeyValuePair[] pairs, long time, int occurrences) {
        this.name = name;
        this.pairs = pairs;
        this.time = time;
        this.occurrences = occurrences;
    }

    /**
     * A null list yields "[]".
     */
    public static String toJsonArray(ArrayList events) {
        JSONArray jsonArray = new JSONArray();
        if (events != null) {
            for (TimedEvent timedEvent : (ArrayList<TimedEvent>) events) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("NAME", timedEvent.name);
                    jsonObject.put("TIME", timedEvent.time);
                    KeyValuePair[] pairs = timedEvent.pairs;
                    // OCCURRENCES is written only for events that carry at least one pair and have
                    // a count above zero.
                    if (pairs != null && pairs.length != 0) {
                        for (KeyValuePair keyValuePair : pairs) {
                            // A pair whose key repeats an earlier key, including NAME or TIME,
                            // replaces that entry.
                            jsonObject.put(keyValuePair.key, keyValuePair.value);
                        }
                        int occurrences = timedEvent.occurrences;
                        if (occurrences > 0) {
                            jsonObject.put("OCCURRENCES", occurrences);
                        }
                    }
                } catch (JSONException unused) {
                }
                // The object is appended even when a put failed, and it keeps the fields that were
                // set before the exception.
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimedEvent)) {
            return false;
        }
        TimedEvent timedEvent = (TimedEvent) obj;
        return this.name.equals(timedEvent.name) && Arrays.equals(this.pairs, timedEvent.pairs);
    }

    @Override
    public final int hashCode() {
        return (this.name.hashCode() * 31) + Arrays.hashCode(this.pairs);
    }
}
