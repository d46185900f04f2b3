/*
 * Background loader that does one of three jobs, chosen by taskType. Type 0 reads the speed tests
 * of a time range for a HistoryFragment, type 1 collects the selected apps for a
 * SpeedTestFragment's app list, and any other value resolves the host of a URL for an
 * IpHostListener. doInBackground does the work off the main thread, and onPostExecute hands lists
 * to the owner. The owner is held in a weak reference, so a destroyed owner is skipped rather than
 * kept alive. The owner must be set before execution and must be of the type its job casts it to.
 */
package app.speedtest2;

import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import app.ui.TimeRange;

import app.worker2.TaskRunner;

import ui.adapter.AppsAdapter;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import choice.ChoiceState;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import network.IpHostListener;

import performance.AppEntry;
import performance.PerformanceConfig;

import speedtest.db.SpeedTestDao;

import telemetry.data.KeyValuePair;


public final class DataLoadTask extends AsyncTask {
   public final int taskType;
   /**
    * Weak link to the caller; the int constructor leaves it null, so the caller assigns it before
    * executing.
    */
   public WeakReference owner;

   public DataLoadTask(final int taskType) {
      this.taskType = taskType;
   }

   @Override
   public final Object doInBackground(Object[] args) {
      switch(this.taskType) {
      case 0: {
         Integer rangeIndex = ((Integer[])args)[0];
         Fragment fragment = (HistoryFragment)this.owner.get();
         List results;
         if(fragment != null) {
            // Index 0 is a day, 1 a week and 2 a month; 3 or any other index keeps three months.
            TimeRange range = TimeRange.THREE_MONTHS;
            switch(rangeIndex.intValue()) {
            case 0:
               range = TimeRange.DAY;
               break;
            case 1:
               range = TimeRange.WEEK;
               break;
            case 2:
               range = TimeRange.MONTH;
            }

            SpeedTestDao dao = SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();
            long now = System.currentTimeMillis();
            long span;
            if(range == TimeRange.DAY) {
               // Zone and DST offset; "now" becomes the start of the local day
               Calendar calendar = Calendar.getInstance();
               int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
               span = calendar.get(Calendar.DST_OFFSET) + zoneOffset;
               // Worked case at UTC+2 (span 7,200,000): 10:00 UTC plus the offset is floored to
               // midnight of the shifted day. Subtracting the offset again below gives 22:00 UTC
               // of the day before, which is local midnight.
               now = (now + span) / 86400000L * 86400000L;
            } else {
               span = range.getLengthMillis();
            }

            // The other ranges look back their full length from the current instant.
            results = dao.getSpeedTestsSince(now - span);
         } else {
            results = new ArrayList<>();
         }

         return results;
      }
      case 1: {
         ArrayList entries = new ArrayList<>();
         PerformanceConfig config = Application.getPerformanceConfig();
         if(!config.loadConfig()) {
            config.getAppChoices();
         }

         for(ChoiceState choice : (ArrayList<ChoiceState>)config.selectedChoices) {
            AppEntry entry;
            if(choice != null) {
               entry = choice.app;
            } else {
               entry = null;
            }

            if(entry != null) {
               entries.add(entry);
            }
         }

         // With fewer than six apps, one plain Object is appended after them, e.g. 4 apps give a
         // list of 5; with six or more nothing is added.
         if(entries.size() < 6) {
            entries.add(new Object());
         }

         return entries;
      }
      default: {
         String url = ((String[])args)[0];
         IpHostListener listener = (IpHostListener)this.owner.get();
         if(listener != null) {
            // The URL is reported before the lookup, so the listener receives it even when the
            // lookup fails.
            listener.onUrlReceived(new KeyValuePair[]{new KeyValuePair(url, "IP_HOST_URL")});
         }

         if(url == null) {
            if(listener != null) {
               listener.onError(new KeyValuePair[]{new KeyValuePair(url, "IP_HOST_EMPTY_URL")});
            }
         } else {
            try {
               // Only the host part of the URL is resolved; getCanonicalHostName may do a further
               // reverse lookup.
               InetAddress address = InetAddress.getByName((new URL(url)).getHost());
               String hostAddress = address.getHostAddress();
               String canonicalHostName = address.getCanonicalHostName();
               if(listener != null) {
                  listener.onResolved(hostAddress, canonicalHostName, url);
               }
            } catch (UnknownHostException | SecurityException | MalformedURLException e) {
               KeyValuePair[] errors = new KeyValuePair[2];
               KeyValuePair urlPair = new KeyValuePair(url, "IP_HOST_URL");
               errors[0] = new KeyValuePair(e.getMessage(), "IP_HOST_EXCEPTION");
               errors[1] = urlPair;
               if(listener != null) {
                  listener.onError(errors);
               }
            }
         }

         // The lookup outcome goes straight to the listener, so nothing is passed on to
         // onPostExecute.
         return null;
      }
      }
   }

   @Override
   public void onPostExecute(Object result) {
      switch(this.taskType) {
      case 0: {
         List items = (List)result;
         super.onPostExecute(items);
         Fragment fragment = (HistoryFragment)this.owner.get();
         // Results for a fragment no longer attached to an activity are dropped.
         if(fragment != null && fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new TaskRunner(28, fragment, items, false));
         }
         return;
      }
      case 1: {
         List items = (List)result;
         super.onPostExecute(items);
         SpeedTestFragment fragment = (SpeedTestFragment)this.owner.get();
         if(fragment != null) {
            AppsAdapter adapter = fragment.appAdapter;
            // The adapter's list is replaced as a whole, then the list is redrawn.
            adapter.items = items;
            adapter.notifyDataSetChanged();
         }
         return;
      }
      default:
         super.onPostExecute(result);
      }

   }

   /**
    * Used for the app-list job; the other jobs use the int constructor and set owner afterwards.
    */
   public DataLoadTask(final SpeedTestFragment fragment) {
      this.taskType = 1;
      this.owner = new WeakReference<>(fragment);
   }
}
