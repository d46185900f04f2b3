/*
 * Immutable holder for one screen's views and nested bindings: the root layout, two floating
 * action buttons, the logo, a search card and several sub-bindings. Grouping them lets them be
 * passed around as one object.
 */
package app.ui.bindings;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.measurement.RepeatingTask;

import app.icmp.StatsLayoutBinding;

import io.sentry.internal.debugmeta.c_2;

import meteor.test.and.grade.internet.connection.speed.SearchCardView;

import speedtest.db.FeatureInfo;

public final class ScreenViews {
   public final ConstraintLayout rootLayout;
   public final FeatureInfo summaryCard;
   public final RepeatingTask historyBinding;
   public final c_2 statusBinding;
   /**
    * primaryButtonBinding and footerBinding share the StatsLayoutBinding type, so only the
    * constructor order tells them apart.
    */
   public final StatsLayoutBinding primaryButtonBinding;
   public final FloatingActionButton fabPrimary;
   public final ImageView appLogo;
   public final FloatingActionButton fabSecondary;
   public final SearchCardView searchCard;
   public final StatsLayoutBinding footerBinding;

   /**
    * Each argument is stored as given, with no null checks, in the same order as the fields.
    */
   public ScreenViews(
      ConstraintLayout rootLayout,
      FeatureInfo summaryCard,
      RepeatingTask historyBinding,
      c_2 statusBinding,
      StatsLayoutBinding primaryButtonBinding,
      FloatingActionButton fabPrimary,
      ImageView appLogo,
      FloatingActionButton fabSecondary,
      SearchCardView searchCard,
      StatsLayoutBinding footerBinding
   ) {
      this.rootLayout = rootLayout;
      this.summaryCard = summaryCard;
      this.historyBinding = historyBinding;
      this.statusBinding = statusBinding;
      this.primaryButtonBinding = primaryButtonBinding;
      this.fabPrimary = fabPrimary;
      this.appLogo = appLogo;
      this.fabSecondary = fabSecondary;
      this.searchCard = searchCard;
      this.footerBinding = footerBinding;
   }
}
