/*
 * Reacts to a drawer opening or closing, but only when the affected view is this NavigationView;
 * state changes and slides are ignored. Opening posts a task built from the view's FeatureInfo.
 * Closing unregisters that info's back callback from its target view and, under a condition,
 * zeroes H and calls g.
 */
package app.animation;

import android.view.View;

import com.google.android.material.navigation.NavigationView;

import app.zenlarel.BackCallbackHelper;
import drawer.DrawerCallback;
import java.util.Objects;
import speedtest.db.FeatureInfo;

public final class NavigationDrawerListener implements DrawerCallback {
    public final NavigationView navigationView;

    public NavigationDrawerListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public final void onDrawerStateChanged() {
    }

    @Override
    public final void onDrawerSlide(float slideOffset) {
    }

    @Override
    public final void onDrawerOpened(View view) {
        NavigationView navigationView = this.navigationView;
        if (view == navigationView) {
            FeatureInfo featureInfo = navigationView.M;
            // Fails at once with NullPointerException here rather than inside the posted task
            // later.
            Objects.requireNonNull(featureInfo);
            // Posting runs the task later on the view's UI thread, not inside this callback.
            view.post(new androidx.activity.d_2(featureInfo, 9));
        }
    }

    @Override
    public final void onDrawerClosed(View view) {
        NavigationView navigationView = this.navigationView;
        if (view == navigationView) {
            FeatureInfo featureInfo = navigationView.M;
            // backCallback is cast before the null check, so a non-null value of another type
            // throws ClassCastException.
            BackCallbackHelper backHelper = (BackCallbackHelper) featureInfo.backCallback;
            if (backHelper != null) {
                backHelper.unregister((View) featureInfo.targetView);
            }
            if (navigationView.I && navigationView.H != 0) {
                navigationView.H = 0;
                navigationView.g(navigationView.getWidth(), navigationView.getHeight());
            }
        }
    }
}
