/*
 * Handles each global layout pass for one owner object, with the integer given at construction
 * deciding how that object is cast and handled. A navigation drawer gets its top padding and
 * inset-foreground flags recomputed from its screen position and window bounds. Popups are
 * re-shown to follow their anchor, or dismissed when the anchor is gone. A dropdown spinner and a
 * share card are handled once, after which the listener unregisters itself. A type with no
 * matching case does nothing.
 */
package app.animation;

// The remainder of LayoutListener: its kind 1 (the speed-test tab) is split out into LayoutListener.java;
// once that part is in src/main/java this file becomes src/pending/java/app/animation/LayoutListener.java.

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;


import com.google.android.material.navigation.NavigationView;

import share.ShareCard;

import menu.CascadingPopup;
import menu.PopupEntry;
import menu.SinglePopup;

import java.util.ArrayList;

import widget.ConsentType;
import widget.DropdownSpinner;
import widget.SpinnerPopup;


import navmenu.ConfigValues;
import navmenu.WindowBounds;

/**
 * Global layout listener shared by several owners; type chooses the cast and behavior.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    // Selects which kind of owner this listener serves.
    public final int type;
    /**
     * Cast in onGlobalLayout to the class that type selects. A mismatched pair is accepted here
     * but throws ClassCastException on the first layout pass.
     */
    public final Object target;

    @Override
    public final void onGlobalLayout() {
        switch (this.type) {
            case 0:
                NavigationView navigationView = (NavigationView) this.target;
                // The view's own C array is passed to getLocationOnScreen, which fills it with
                // screen x at index 0 and y at index 1, so no array is allocated per pass.
                int[] location = navigationView.C;
                navigationView.getLocationOnScreen(location);
                // A screen y of 0 means the view starts under the status bar.
                boolean atTop = location[1] == 0;
                ConfigValues config = navigationView.z;
                // Padding is redone only when that state flips, to avoid layout loops.
                if (config.behindStatusBar != atTop) {
                    config.behindStatusBar = atTop;
                    // With an empty header and atTop true, the menu's top padding becomes
                    // topPadding; any header child or a non-top position gives 0. Only the top
                    // padding changes, and the bottom padding is kept.
                    int paddingTop = (!(config.headerLayout.getChildCount() > 0) && config.behindStatusBar) ? config.topPadding : 0;
                    View menuView = config.menuView;
                    menuView.setPadding(0, paddingTop, 0, menuView.getPaddingBottom());
                }
                // Unlike the padding above, the foreground flags are set on every pass, not only
                // when atTop changes.
                navigationView.setDrawTopInsetForeground(atTop && navigationView.F);
                // For example, a view 300 wide at x 0 or at x -300 draws the left inset, while at
                // x -100 it does not.
                int left = location[0];
                // The left inset is drawn when flush left or fully off-screen left.
                navigationView.setDrawLeftInsetForeground(left == 0 || navigationView.getWidth() + left == 0);
                // Walk the context wrappers up to the hosting activity, if any.
                Context context = navigationView.getContext();
                Activity activity;
                // Stops at the first Activity; a non-wrapper context ends the walk with none
                // found.
                while (true) {
                    if (!(context instanceof ContextWrapper)) {
                        activity = null;
                        break;
                    }
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (activity != null) {
                    // With no activity found, the bottom and right flags are not set at all and
                    // keep whatever values they had.
                    Rect bounds = WindowBounds.currentBounds(activity);
                    // Flush with the window bottom when height plus y equals the window height.
                    boolean atBottom = bounds.height() - navigationView.getHeight() == location[1];
                    // A fully transparent navigation bar turns off the bottom inset foreground.
                    boolean navBarVisible = Color.alpha(activity.getWindow().getNavigationBarColor()) != 0;
                    // For example, window height 2000, view height 1800 and y 200 make atBottom
                    // true; the G flag must also be set.
                    navigationView.setDrawBottomInsetForeground(atBottom && navBarVisible && navigationView.G);
                    // The right inset is drawn when the view starts at the window's right edge or
                    // ends exactly on it; with window width 1080 and view width 300, x 1080 or x
                    // 780 matches.
                    navigationView.setDrawRightInsetForeground(bounds.width() == location[0] || bounds.width() - navigationView.getWidth() == location[0]);
                }
                return;

            case 2:
                CascadingPopup cascadingPopup = (CascadingPopup) this.target;
                ArrayList showingMenus = cascadingPopup.showingMenus;
                // Modal or empty popups are left alone.
                if (cascadingPopup.isShowing() && showingMenus.size() > 0 && !((PopupEntry) showingMenus.get(0)).window.modal) {
                    View view = cascadingPopup.anchorView;
                    // A hidden or missing anchor dismisses the whole cascade instead of moving it.
                    if (view == null || !view.isShown()) {
                        cascadingPopup.dismiss();
                        return;
                    }
                    for (PopupEntry entry : (ArrayList<PopupEntry>) showingMenus) {
                        // Reshowing each window moves it to follow the anchor's new position.
                        entry.window.show();
                    }
                    return;
                }
                return;

            case 3:
                SinglePopup singlePopup = (SinglePopup) this.target;
                ConsentType consentType = singlePopup.popupWindow;
                // Same rule as the cascade: a showing, non-modal popup is re-shown to follow its
                // anchor, or dismissed when the anchor is missing or hidden.
                if (singlePopup.isShowing() && !consentType.modal) {
                    View view2 = singlePopup.anchorView;
                    if (view2 == null || !view2.isShown()) {
                        singlePopup.dismiss();
                        return;
                    } else {
                        consentType.show();
                        return;
                    }
                }
                return;

            case 4:
                DropdownSpinner dropdownSpinner = (DropdownSpinner) this.target;
                // The popup is shown once layout gives the spinner real bounds.
                if (!dropdownSpinner.getInternalPopup().isShowing()) {
                    dropdownSpinner.popup.showPopup(dropdownSpinner.getTextDirection(), dropdownSpinner.getTextAlignment());
                }
                // Removing itself after this pass keeps later layouts from reopening the popup.
                ViewTreeObserver viewTreeObserver = dropdownSpinner.getViewTreeObserver();
                // The observer may be null, so removal is guarded.
                if (viewTreeObserver != null) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                    return;
                }
                return;

            case 5:
                SpinnerPopup spinnerPopup = (SpinnerPopup) this.target;
                View view3 = spinnerPopup.ownerView;
                spinnerPopup.getClass();
                // The popup is dismissed when the owner is detached or not visible on screen.
                if (!view3.isAttachedToWindow() || !view3.getGlobalVisibleRect(spinnerPopup.visibleRect)) {
                    spinnerPopup.dismiss();
                    return;
                } else {
                    // Width is measured again before showing so the popup follows layout changes.
                    spinnerPopup.computeContentWidth();
                    spinnerPopup.show();
                    return;
                }

            case 6:
                ShareCard shareCard = (ShareCard) this.target;
                // Runs once to capture the measured size of the share view.
                shareCard.shareView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Width and height are read from the layout that triggered this call, after the
                // listener is already removed, so later size changes are not recorded.
                shareCard.measuredWidth = shareCard.shareView.getWidth();
                shareCard.measuredHeight = shareCard.shareView.getHeight();
                int width = shareCard.measuredWidth;
                int height = shareCard.measuredHeight;
                return;

        }
    }

    public LayoutListener(Object obj, int type) {
        this.type = type;
        this.target = obj;
    }
}
