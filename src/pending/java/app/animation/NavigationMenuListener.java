/*
 * Serves a NavigationView as both its menu callback and its window-insets listener. Menu
 * selections are handed to the view's item-selected listener. Insets are stored on the view,
 * turned into top and bottom padding on the menu view, passed on to the header layout, and decide
 * whether the view draws itself.
 */
package app.animation;

import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import menu.MenuCallback;
import menu.MenuModel;

import graphics.EdgeInsets;

import navmenu.ConfigValues;

import viewcompat.InsetsListener;
import viewcompat.ViewHelper;
import viewcompat.WindowInsetsWrapper;

public final class NavigationMenuListener implements MenuCallback, InsetsListener {
    public final NavigationView navigationView;

    public NavigationMenuListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        // NavigationView's own menu callback: the selection goes to the item-selected listener,
        // and with no listener set it is reported as not handled. The app's listener is
        // MainDialogTask(activity, 2), whose onNavigationItemSelected handles the drawer entries.
        NavigationView.OnNavigationItemSelectedListener selectedListener = this.navigationView.A;
        return selectedListener != null && selectedListener.onNavigationItemSelected(menuItem);
    }

    @Override
    public WindowInsetsWrapper onApplyInsets(View view, WindowInsetsWrapper insets) {
        NavigationView navigationView = this.navigationView;
        // The Rect is created on the first insets and reused through set on later calls.
        if (navigationView.s == null) {
            navigationView.s = new Rect();
        }
        navigationView.s.set(insets.left(), insets.top(), insets.right(), insets.bottom());
        ConfigValues config = navigationView.z;
        config.getClass();
        int top = insets.top();
        // Top padding is recomputed only when the top inset changes, so repeated equal insets
        // leave the menu's top padding untouched.
        if (config.topPadding != top) {
            config.topPadding = top;
            // Example: top inset 24, an empty header and behindStatusBar set give a top padding of
            // 24; any header child or behindStatusBar false gives 0.
            int paddingTop = (!(config.headerLayout.getChildCount() > 0) && config.behindStatusBar) ? config.topPadding : 0;
            View menuView = config.menuView;
            menuView.setPadding(0, paddingTop, 0, menuView.getPaddingBottom());
        }
        // Bottom padding follows the bottom inset on every call, unlike the top, and keeps
        // whatever top padding is already in place.
        config.menuView.setPadding(0, config.menuView.getPaddingTop(), 0, insets.bottom());
        ViewHelper.dispatchInsets(config.headerLayout, insets);
        // The view draws only when the system insets differ from EdgeInsets.NONE and c is
        // non-null; postInvalidateOnAnimation then schedules a redraw for the next animation
        // frame.
        navigationView.setWillNotDraw(insets.impl.systemInsets().equals(EdgeInsets.NONE) || navigationView.c == null);
        navigationView.postInvalidateOnAnimation();
        return insets.impl.consumeSystemInsets();
    }
}
