package app.speedtest2;

// The remainder of DataLoadTask: types 0 and 1 are built in src/main/java/app/speedtest2/DataLoadTask.java.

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
import java.util.Objects;

import results.ChoiceState;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import network.IpHostListener;

import performance.AppEntry;
import performance.PerformanceConfig;

import speedtest.db.SpeedTestDao;

import telemetry.data.KeyValuePair;

/**
 * Runs one of three jobs, chosen by taskType: 0 loads history, 1 loads app entries, any other
 * value resolves a URL's host.
 */
public final class DataLoadTask extends AsyncTask {
   public final int taskType;
   /**
    * Weak, so a finished task never keeps its fragment or listener alive; each branch handles a
    * cleared reference.
    */
   public WeakReference owner;

   public DataLoadTask(final int taskType) {
      this.taskType = taskType;
   }

   @Override
   public final Object doInBackground(Object[] args) {
      switch(this.taskType) {
      default: {
         String url = ((String[])args)[0];
         IpHostListener listener = (IpHostListener)this.owner.get();
         if(listener != null) {
            // The URL is reported before resolving, even when it is null.
            listener.onUrlReceived(new KeyValuePair[]{new KeyValuePair(url, "IP_HOST_URL")});
         }

         if(url == null) {
            if(listener != null) {
               listener.onError(new KeyValuePair[]{new KeyValuePair(url, "IP_HOST_EMPTY_URL")});
            }
         } else {
            try {
               // Blocking DNS lookup; this is why it runs in the background.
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

         return null;
      }
      }
   }

   @Override
   public void onPostExecute(Object result) {
      switch(this.taskType) {
      default:
         super.onPostExecute(result);
      }

   }

   /**
    * Used for the app list load; the other constructor leaves owner null, so callers must set it
    * before executing.
    */
   public DataLoadTask(final SpeedTestFragment fragment) {
      this.taskType = 1;
      this.owner = new WeakReference<>(fragment);
   }
}
