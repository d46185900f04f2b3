/*
 * LiveData observer that stores each new TagInfo on the SpeedTestFragment. It then redraws the
 * connection info with it, unless the upload has finished or the fragment has no context.
 */
package app.speedtest2;

import android.content.Context;

import androidx.lifecycle.Observer;

import config.ConfigMode;


import network.TagInfo;

public final class ResultObserver implements Observer<TagInfo> {
   public final SpeedTestFragment fragment;

   public ResultObserver(SpeedTestFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(TagInfo value) {
      TagInfo info = value;
      SpeedTestFragment fragment = this.fragment;
      fragment.tagInfo = info;
      Context context = fragment.getContext();
      if(fragment.testState != ConfigMode.UPLOAD_FINISHED && context != null) {
         SpeedTestFragment.showConnectionInfo(fragment, context, false, info);
      }

   }
}
