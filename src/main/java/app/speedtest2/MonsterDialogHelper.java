/*
 * Callback object for SpeedTestFragment that shows the monster dialogs and forwards config results
 * to the UI thread. In onReady, dialogIndex picks the dialog: 3 shows the speed-test hint, and any
 * other value points the dialog at the app list with a title, a message and a rating legend. Both
 * paths create the fragment's single MonsterDialog on first use and reuse it afterwards.
 * showResult moves to the activity's UI thread and hands the mode and record to a TaskRunnable.
 */
package app.speedtest2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.map2.MonsterPreferences;

import app.storage.TaskRunnable;

import app.ui.ThemeColors;

import config.ConfigMode;
import app.cache.CacheStore;
import app.runner.ResultListener;


import listeners.OnReadyListener;

import app.util.Logger2;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

import monster.MonsterBadge;
import monster.MonsterDialog;
import monster.StringPair;

import performance.AppEntry;

public final class MonsterDialogHelper implements OnReadyListener, ResultListener {
   /**
    * Selects the dialog that onReady shows: 3 is the speed-test hint, and every other value is the
    * app-performance dialog.
    */
   public final int dialogIndex;
   public final SpeedTestFragment owner;

   public MonsterDialogHelper(SpeedTestFragment owner, int dialogIndex) {
      this.dialogIndex = dialogIndex;
      this.owner = owner;
   }

   @Override
   public void onReady() {
      switch(this.dialogIndex) {
      case 3: {
         SpeedTestFragment fragment = this.owner;
         // Created lazily and stored on the fragment, so later calls reuse the same dialog and
         // badge.
         if(fragment.monsterDialog == null) {
            MonsterBadge badge = fragment.monsterBadge;
            fragment.monsterDialog = new MonsterDialog(badge);
         }

         // Got it records the speed-test hint as seen, so the start flow stops showing it.
         fragment.monsterDialog.setPositiveButton(fragment.getString(R.string.got_it), view -> MonsterPreferences.setPreferenceTrue("pref_monster_dialog_run_speedtest"));
         fragment.monsterDialog.show(0, fragment.getString(R.string.monster_dialog_title_speedtest), fragment.getString(R.string.monster_dialog_message_speedtest));
         return;
      }
      default: {
         SpeedTestFragment fragment = this.owner;
         if(fragment.monsterDialog == null) {
            MonsterBadge badge = fragment.monsterBadge;
            fragment.monsterDialog = new MonsterDialog(badge);
         }

         fragment.monsterDialog.setPositiveButton(fragment.getString(R.string.got_it), new PrivacyLinkListener(0));
         View appList = fragment.appList;
         // The pointer is set up only while the app list is fully visible, with alpha exactly 1.
         if(appList != null && appList.getAlpha() == 1.0F) {
            View tagTarget = fragment.appList;
            String title = fragment.getString(R.string.monster_dialog_app_performance_title);
            String message = fragment.getString(R.string.monster_dialog_app_performance_message);
            StringPair texts = new StringPair();
            texts.first = title;
            texts.second = message;
            // Title and message travel on the app list's tag, which is read back further down as
            // the dialog's text.
            tagTarget.setTag(texts);
            boolean hasRocket = AppEntry.isRocket(fragment.testResult);
            MonsterDialog dialog = fragment.monsterDialog;
            View origin = fragment.appList;
            // Inflated without a parent, so the legend root's own layout attributes are dropped
            // and the extension layout supplies default params when it is added.
            View legend = LayoutInflater.from(Application.instance.getApplicationContext()).inflate(R.layout.monster_extension_dialog_legend, null);
            TextView awesomeLegend = (CircularTextView)legend.findViewById(R.id.awesomeLegend);
            ThemeColors colors = ThemeColors.INSTANCE;
            awesomeLegend.setTextColor(colors.getColorAwesomeText());
            ((CircularTextView)legend.findViewById(R.id.rocketLegend)).setTextColor(colors.getColorRocketText());
            // The rocket legend appears only when some result reached rocket level.
            legend.findViewById(R.id.rocketGroup).setVisibility(hasRocket ? View.VISIBLE : View.GONE);
            View[] extensions = new View[]{legend};
            View pointer = dialog.pointerView;
            // Each failed precondition ends here without setting anything up: badge views not
            // created (logged), no origin view, monster disabled, or no pointer view (logged).
            if(!dialog.badge.viewsCreated) {
               Logger2.logWithTag("SimpleMonsterDialog", "Monster layout not ready yet");
            } else if(origin != null) {
               MonsterPreferences.getInstance().getClass();
               if(MonsterPreferences.isMonsterEnabled()) {
                  if(pointer == null) {
                     Logger2.logWithTag("SimpleMonsterDialog", "View not ready yet, called in show()");
                  } else {
                     // The layout is prepared before the extension container is looked up in the
                     // root view.
                     dialog.prepareLayout();
                     dialog.extensionLayout = (LinearLayout)dialog.rootView.findViewById(R.id.layoutExtension);
                     View extension = extensions[0];
                     if(extension != null) {
                        // The legend is kept in extensionViews as well as being added to the
                        // layout.
                        dialog.extensionViews.add(extension);
                        dialog.extensionLayout.addView(extension);
                     }

                     Object tag = origin.getTag();
                     // Without a StringPair tag, the pointer keeps its visibility and no origin or
                     // text is set.
                     if(tag instanceof StringPair) {
                        pointer.setVisibility(View.VISIBLE);
                        dialog.originView = origin;
                        StringPair pair = (StringPair)tag;
                        dialog.title = pair.first;
                        dialog.message = pair.second;
                        dialog.setArrowPosition(0);
                     }
                  }
               }
            }
         }

         return;
      }
      }

   }

   @Override
   public void showResult(ConfigMode mode, CacheStore record) {
      // May be called off the UI thread; nothing is delivered once the fragment has no activity.
      Activity activity = this.owner.getActivity();
      if(activity != null) {
         activity.runOnUiThread(new TaskRunnable(1, this, record, activity, mode));
      }

   }
}
