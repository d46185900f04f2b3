package app.speedtest2;

import listeners.OnReadyListener;

import meteor.test.and.grade.internet.connection.speed.R;

import monster.MonsterDialog;

/**
 * The badge action set when Start needs the location permission (the first commit's merged holder
 * androidx.media3.common.n(fragment, grantable), whose body is missing): once the badge is ready the
 * monster asks for the permission, and its button runs PermissionClickListener with this holder.
 */
public final class LocationPermissionAction implements OnReadyListener {
   public final SpeedTestFragment fragment;
   /**
    * Handed on to PermissionClickListener: true opens the app's settings page instead of asking.
    */
   public final boolean grantable;

   public LocationPermissionAction(SpeedTestFragment fragment, boolean grantable) {
      this.fragment = fragment;
      this.grantable = grantable;
   }

   @Override
   public void onReady() {
      SpeedTestFragment fragment = this.fragment;
      // The dialog is created lazily and reused, as MonsterDialogHelper does.
      if(fragment.monsterDialog == null) {
         fragment.monsterDialog = new MonsterDialog(fragment.monsterBadge);
      }

      fragment.monsterDialog.setPositiveButton(fragment.getString(R.string.monster_dialog_location_button), new PermissionClickListener(this, this.grantable));
      fragment.monsterDialog.show(0, fragment.getString(R.string.monster_dialog_location_title), fragment.getString(R.string.monster_dialog_location_message));
   }
}
