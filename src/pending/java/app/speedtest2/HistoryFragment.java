package app.speedtest2;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.j_2;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppUtils;

import ui.adapter.HistoryAdapter;

import ui.swipe.SwipeDeleteCallback;

import touch.ItemSwipeGestureListener;
import touch.ItemSwipeHelper;
import touch.ItemSwipeTouchListener;
import touch.SwipeRecoverAnimation;

import results.SpeedTestResultRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import callbacks.HistoryHost;
import callbacks.MapHost;
import callbacks.TimeSliderValueListener;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;

/**
 * Lists past speed tests for the chosen time range, with swipe-to-delete rows.
 */
public class HistoryFragment extends Fragment implements TimeSliderValueListener {
   public RecyclerView recyclerView;
   public HistoryAdapter historyAdapter;
   public TextView noResultsView;
   public TextView listHeaderView;
   public MainActivity mainActivity;
   /**
    * Defaults to index 3, the three-month range in DataLoadTask.
    */
   public int selectedRange = 3;

   public final void loadHistory() {
      if(!AppUtils.isFragmentActive(this)) {
         return;
      }

      DataLoadTask dataLoadTask = new DataLoadTask(0);
      dataLoadTask.owner = new WeakReference<>(this);
      Integer[] args = {this.selectedRange};
      // Runs on the thread pool so it is not queued behind other AsyncTasks on the serial
      // executor.
      dataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_history, group, false);
      this.noResultsView = (TextView)view.findViewById(R.id.tvNoResults);
      ((MapHost)this.getContext()).registerFragment(this);
      this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerViewHistory);
      // Value 1 is vertical orientation.
      this.recyclerView.setLayoutManager(new LinearLayoutManager(1));
      TimeSlider slider = (TimeSlider)view.findViewById(R.id.timeSlider);
      slider.setOnTimeSliderValueChange(this);
      slider.setValue(this.selectedRange);
      this.listHeaderView = (TextView)view.findViewById(R.id.tvHistoryListHeader);
      this.historyAdapter = new HistoryAdapter(this.mainActivity, (HistoryHost)this.getActivity());
      HistoryAdapter adapter = this.historyAdapter;
      this.recyclerView.setAdapter(adapter);
      SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(this.historyAdapter, this.getActivity());
      ItemSwipeHelper swipeHelper = new ItemSwipeHelper(swipeCallback);
      RecyclerView list = this.recyclerView;
      RecyclerView attached = swipeHelper.recyclerView;
      // Attach the swipe helper to the list, detaching it from a previous one first
      if(attached != list) {
         ItemSwipeTouchListener touchListener = swipeHelper.touchListener;
         if(attached != null) {
            // Detaching removes every hook added below: decoration, touch listener, attach
            // listener, pending animations, velocity tracker and gesture detector.
            attached.X(swipeHelper);
            RecyclerView previous = swipeHelper.recyclerView;
            previous.F.remove(touchListener);
            if(previous.G == touchListener) {
               previous.G = null;
            }

            ArrayList attachListeners = swipeHelper.recyclerView.R;
            if(attachListeners != null) {
               attachListeners.remove(swipeHelper);
            }

            ArrayList recoverAnimations = swipeHelper.recoverAnimations;
            for(int i = recoverAnimations.size() - 1; i >= 0; i--) {
               // Reads index 0 each pass, so the first animation's item is cleared once per entry;
               // the list is emptied afterwards.
               SwipeRecoverAnimation animation = (SwipeRecoverAnimation)recoverAnimations.get(0);
               swipeHelper.callback.clearView(animation.item);
            }

            recoverAnimations.clear();
            swipeHelper.overdrawChild = null;
            VelocityTracker velocityTracker = swipeHelper.velocityTracker;
            if(velocityTracker != null) {
               velocityTracker.recycle();
               swipeHelper.velocityTracker = null;
            }

            ItemSwipeGestureListener gestureListener = swipeHelper.gestureListener;
            if(gestureListener != null) {
               gestureListener.active = false;
               swipeHelper.gestureListener = null;
            }

            if(swipeHelper.gestureDetector != null) {
               swipeHelper.gestureDetector = null;
            }
         }

         swipeHelper.recyclerView = list;
         if(list != null) {
            Resources resources = list.getResources();
            // Swipe thresholds come from resources, so they scale with screen density.
            swipeHelper.swipeEscapeVelocity = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_velocity);
            swipeHelper.swipeEscapeMaxVelocity = resources.getDimension(R.dimen.item_touch_helper_swipe_escape_max_velocity);
            swipeHelper.touchSlop = ViewConfiguration.get(swipeHelper.recyclerView.getContext()).getScaledTouchSlop();
            swipeHelper.recyclerView.g(swipeHelper);
            swipeHelper.recyclerView.F.add(touchListener);
            RecyclerView current = swipeHelper.recyclerView;
            if(current.R == null) {
               current.R = new ArrayList<>();
            }

            current.R.add(swipeHelper);
            // The gesture listener is tied to this helper; detaching sets active to false so later
            // events are ignored.
            swipeHelper.gestureListener = new ItemSwipeGestureListener(swipeHelper);
            swipeHelper.gestureDetector = new GestureDetectorCompat(swipeHelper.recyclerView.getContext(), swipeHelper.gestureListener);
         }
      }

      this.loadHistory();
      return view;
   }

   @Override
   public final void onPause() {
      super.onPause();
      HistoryAdapter adapter = this.historyAdapter;
      if(adapter != null) {
         ArrayList items = adapter.items;
         if(items != null) {
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
               ((SpeedTestResultRow)iterator.next()).callback = null;
            }

            for(SpeedTestResultRow row : (ArrayList<SpeedTestResultRow>)items) {
               Handler handler = row.handler;
               if(handler != null) {
                  j_2 updateRunnable = row.updateRunnable;
                  if(updateRunnable != null) {
                     handler.removeCallbacks(updateRunnable);
                  }
               }
            }
         }
      }

   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
   }
}
