/*
 * Shows the stored speed tests of a chosen time range in a list with swipe-to-delete. The time
 * slider sets selectedRange, and each change calls loadHistory. loadHistory starts a type-0
 * DataLoadTask that holds this fragment weakly, reads the matching tests off the main thread and
 * hands them back here. onPause detaches the row callbacks and cancels each row's pending refresh.
 * The host activity must implement FragmentAttachListener and HistoryListener.
 */
package app.speedtest2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppUtils;

import ui.adapter.HistoryAdapter;

import ui.swipe.SwipeDeleteCallback;

import model.SpeedTestResultRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import callbacks.TimeSliderValueListener;

import listeners.FragmentAttachListener;
import listeners.HistoryListener;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;

public class HistoryFragment extends Fragment implements TimeSliderValueListener {
   public RecyclerView recyclerView;
   public HistoryAdapter historyAdapter;
   public TextView noResultsView;
   public TextView listHeaderView;
   public MainActivity mainActivity;
   /**
    * Slider stop from 0 to 3; it starts at 3, three months.
    */
   public int selectedRange = 3;

   public final void loadHistory() {
      // Skipped while the fragment is not active, so no load starts for a view that is gone.
      if(!AppUtils.isFragmentActive(this)) {
         return;
      }

      DataLoadTask dataLoadTask = new DataLoadTask(0);
      dataLoadTask.owner = new WeakReference<>(this);
      Integer[] args = {this.selectedRange};
      // Runs on the shared thread pool, so loads started by quick slider changes are not queued
      // behind one another.
      dataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_history, group, false);
      this.noResultsView = (TextView)view.findViewById(R.id.tvNoResults);
      ((FragmentAttachListener)this.getContext()).onFragmentAttached(this);
      this.recyclerView = (RecyclerView)view.findViewById(R.id.recyclerViewHistory);
      // A vertical list.
      this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false));
      TimeSlider slider = (TimeSlider)view.findViewById(R.id.timeSlider);
      slider.setOnTimeSliderValueChange(this);
      // The slider starts at the stored stop, which survives a view recreation as long as the
      // fragment instance lives.
      slider.setValue(this.selectedRange);
      this.listHeaderView = (TextView)view.findViewById(R.id.tvHistoryListHeader);
      // The host activity is passed as the adapter's HistoryListener.
      this.historyAdapter = new HistoryAdapter(this.mainActivity, (HistoryListener)this.getActivity());
      HistoryAdapter adapter = this.historyAdapter;
      this.recyclerView.setAdapter(adapter);
      // Swipes on a row act on the same adapter that the list shows.
      SwipeDeleteCallback swipeCallback = new SwipeDeleteCallback(this.historyAdapter, this.getActivity());
      // The swipe helper brings the touch listener, decoration and recover animations of a swiped
      // row; attaching detaches it from any list it was on before.
      new ItemTouchHelper(swipeCallback).attachToRecyclerView(this.recyclerView);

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

            // Each row first drops its callback, then its pending refresh runnable is removed from
            // its handler, so no refresh fires after the pause.
            while(iterator.hasNext()) {
               ((SpeedTestResultRow)iterator.next()).callback = null;
            }

            for(SpeedTestResultRow row : (ArrayList<SpeedTestResultRow>)items) {
               Handler handler = row.handler;
               if(handler != null) {
                  Runnable refreshRunnable = row.refreshRunnable;
                  if(refreshRunnable != null) {
                     handler.removeCallbacks(refreshRunnable);
                  }
               }
            }
         }
      }

   }

   @Override
   public final void onViewCreated(View view, Bundle bundle) {
   }

   /**
    * A stop chosen on the time slider (0 today, 1 week, 2 month, 3 three months) loads the history
    * of that range.
    */
   @Override
   public final void onValueChanged(int value) {
      this.selectedRange = value;
      this.loadHistory();
   }
}
