/*
 * Drives drag-and-drop between the chooseable app grid and the row of chosen slots, with one
 * listener per slot. A press records its start time and position on the activity. A move held more
 * than 250 ms over the source turns on the shared dragging tile, and later moves track in
 * hoverIndex which slot lies under the finger. Release or cancel either drops the app into an
 * empty hovered slot or animates it back. Gesture state lives on AppChooserActivity and is shared
 * by every listener, so it is reset at the end of each release or cancel.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;


import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity.SlotState;

import app.ui.AppUtils;
import app.ui.Analytics;

import choice.ChoiceState;

import animation.DropBackListener;
import animation.TranslationAnimator;
import animation.SpringAnimator;

import app.util.Logger2;

import app.network.monitor.ScreenStatus;

public final class AppDragTouchListener implements View.OnTouchListener {
    public final AppChooserSlot slot;

    public AppDragTouchListener(AppChooserSlot slot) {
        this.slot = slot;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final AppChooserActivity activity = slot.activity;
        // Empty slots do not consume touches: the method returns false, so the view's own touch
        // handling runs instead.
        if (slot.state != AppChooserActivity.SlotState.EMPTY) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (slot.app == null) {
                        return false;
                    }

                    // Counts the apps flagged selected in chosenApps. With [A selected, null,
                    // null] the count is 1, so a press on the chosen slot holding A is refused.
                    if (activity.chosenApps != null) {
                        int chosenCount = 0;
                        for (ChoiceState app : activity.chosenApps) {
                            if (app != null && app.selected) {
                                chosenCount++;
                            }
                        }
                        if (chosenCount == 1 && slot.state == SlotState.CHOSEN) {
                            // last chosen app can not be removed.
                            return false;
                        }
                    }

                    // These are reset on each press; touchStartTime and downRawX/Y feed both the
                    // 250 ms drag threshold on move and the tap test on release.
                    activity.isDragging = false;
                    activity.touchStartTime = System.currentTimeMillis();
                    activity.touchDuration = 0;
                    activity.downRawX = event.getRawX();
                    activity.downRawY = event.getRawY();

                    // The source view's screen position at press time is where a chooseable app
                    // springs back to when it is dropped on no slot.
                    activity.lastTouchLocation = new int[2];
                    v.getLocationOnScreen(activity.lastTouchLocation);
                    return true;

                case MotionEvent.ACTION_MOVE:

                    View dragAppView = activity.dragging.view;
                    // Without the shared drag view nothing can move, so the event is consumed and
                    // only logged.
                    if (dragAppView == null) {
                        Logger2.logWithTag("AppChooserActivity", "Dragging view is null on move event");
                        return true;
                    }

                    activity.rawX = event.getRawX();
                    activity.rawY = event.getRawY();
                    activity.touchDuration = System.currentTimeMillis() - activity.touchStartTime;

                    // A drag starts only when the finger is still over the source view and has
                    // been down more than 250 ms; earlier moves just update the position and
                    // duration. Once started, the drag continues wherever the finger goes.
                    if (!activity.isDragging && AppChooserActivity.isPointInside(v, activity.rawX, activity.rawY) && activity.touchDuration > 250) {
                        // on first movement show the app drag view
                        activity.hoverIndex = -1;
                        // Scrolling stays off for the whole drag and is turned back on at release
                        // or cancel.
                        activity.scrollView.setEnableScrolling(false);
                        activity.isDragging = true;

                        // first movement. Initialize and show the dragging ui-element
                        dragAppView.setVisibility(View.VISIBLE);
                        activity.dragging.bind(slot.app);
                        activity.dragging.state = SlotState.CHOSEN;
                        activity.dragging.app = slot.app;

                        // set dims from current app view
                        dragAppView.getLayoutParams().width = slot.view.getWidth();
                        dragAppView.getLayoutParams().height = slot.view.getHeight();
                        // A synthetic ACTION_DOWN at the pointer, shifted up and left by half the
                        // tile size, is sent to the drag view; with a 200×200 tile and the finger
                        // at (500, 800) it lands at (400, 700).
                        MotionEvent fakeEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, activity.rawX - slot.view.getWidth() / 2, activity.rawY - slot.view.getHeight() / 2, 0);
                        dragAppView.dispatchTouchEvent(fakeEvent);

                        if (slot.state == SlotState.CHOOSEABLE) {
                            // hide the source when dragged from the app list
                            slot.view.setVisibility(View.INVISIBLE);
                            return true;
                        } else if (slot.state == SlotState.CHOSEN) {
                            // removing this one from the chosen ones
                            int i = 0;
                            // Finds which slot lies under the finger and stores its index in
                            // pressedIndex, which is the chosenApps entry cleared below.
                            for (AppChooserSlot s : activity.slots) {
                                if (AppChooserActivity.isPointInside(s.view, activity.rawX, activity.rawY)) {
                                    activity.pressedIndex = i;
                                    break;
                                }
                                i++;
                            }

                            // removing this one.
                            slot.app = null;
                            // bind(null) sets the state to EMPTY, so CHOSEN is restored afterwards
                            // to keep the source on the chosen-slot path at release.
                            slot.bind(null);
                            slot.state = SlotState.CHOSEN;
                            activity.chosenApps[activity.pressedIndex] = null;
                            return true;
                        }
                    } else if (activity.isDragging) {

                        // on following touch movements we handle the following stuff:
                        // drag the ui-element and check on its position relative to the chosen elements
                        // if the dragging app ui element is over one of the chosen elements view
                        // then we mark that one.
                        activity.dragging.nameView.setBackgroundResource(R.drawable.background_color_blue_border_transparent_with_shadow);
                        MotionEvent fakeEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, activity.rawX - slot.view.getWidth() / 2, activity.rawY - slot.view.getHeight() / 2, 0);
                        dragAppView.dispatchTouchEvent(fakeEvent);

                        // hoverIndex ends as the last slot containing the finger. A slot clears it
                        // only if that slot was the one hovered, so leaving every slot sets it
                        // back to -1; null entries are skipped.
                        for (int i = 0; i < activity.slots.length; i++) {
                            AppChooserSlot s = activity.slots[i];
                            if (s == null) {
                                continue;
                            }
                            if (AppChooserActivity.isPointInside(s.view, activity.rawX, activity.rawY)) {
                                activity.hoverIndex = i;
                            } else if (activity.hoverIndex == i) {
                                activity.hoverIndex = -1;
                            }
                        }
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops nothing; it falls through to the release handling
                    // so the dragged app is returned and the drag state is reset.
                    activity.hoverIndex = -1;
                case MotionEvent.ACTION_UP:

                    View appDragUi = activity.dragging.view;
                    if (appDragUi == null) {
                        Logger2.logWithTag("AppChooserActivity", "Dragging view is null on touch up event");
                        return true;
                    }

                    activity.rawX = event.getRawX();
                    activity.rawY = event.getRawY();
                    activity.touchDuration = System.currentTimeMillis() - activity.touchStartTime;

                    // A release counts as a tap when it is inside the source, within 100 px of the
                    // press on each axis and under 250 ms: a press at (200, 300) released at (250,
                    // 340) after 180 ms drops nothing.
                    if (AppChooserActivity.isPointInside(v, activity.rawX, activity.rawY) && Math.abs(activity.rawX - activity.downRawX) < 100 && Math.abs(activity.rawY - activity.downRawY) < 100 && activity.touchDuration < 250) {
                        // a short tap without movement drops nothing
                    } else if (activity.isDragging) {

                        // A drop needs a hovered slot whose chosenApps entry is null; an occupied
                        // slot, or no slot at all, leads to the fly-back branch below.
                        if (activity.hoverIndex != -1 && activity.chosenApps[activity.hoverIndex] == null) {

                            // add this to the chosen ones.
                            activity.chosenApps[activity.hoverIndex] = activity.dragging.app;
                            activity.slots[activity.hoverIndex].bind(activity.chosenApps[activity.hoverIndex]);
                            activity.slots[activity.hoverIndex].state = SlotState.CHOSEN;
                            activity.slots[activity.hoverIndex].app = activity.dragging.app;

                            // hide the dragging element
                            appDragUi.setVisibility(View.GONE);
                            // Binding null empties the shared dragging tile and sets its state to
                            // EMPTY, which the assignment further down turns back to CHOSEN.
                            activity.dragging.bind(null);

                            // remove the source element from the app grid when choosable
                            if (slot.state == SlotState.CHOOSEABLE) {
                                // The chooseable tile leaves the grid and its app is marked
                                // selected, which the last-app count on press relies on.
                                activity.gridLayout.removeView(slot.view);
                                slot.state = SlotState.CHOSEN;
                                if (slot.app != null) {
                                    slot.app.selected = true;
                                    Analytics.INSTANCE.trackEvent("app_chooser_activity", "chosen_application", slot.app.app.name);
                                }
                            } else if (slot.state == SlotState.CHOSEN) {
                                if (activity.chosenApps[activity.hoverIndex] != slot.app && activity.chosenApps[activity.hoverIndex] == null) {
                                    slot.app = null;
                                }
                            }

                            activity.dragging.state = SlotState.CHOSEN;
                            activity.dragging.app = null;
                        } else {

                            TranslationAnimator animation = new TranslationAnimator(activity, 16);
                            // A chosen app dropped on no free slot is removed and flies to the
                            // next cell of the grid; a chooseable one springs back to its press
                            // position.
                            if (slot.state == SlotState.CHOSEN) {
                                Analytics.INSTANCE.trackEvent("app_chooser_activity", "removed_application", activity.dragging.app.app.name);
                                // move the app back to the end of the app grid
                                final int n = activity.gridLayout.getChildCount();
                                if (n > 0) {
                                    final View lastChild = activity.gridLayout.getChildAt(n - 1);
                                    int[] out = new int[2];
                                    lastChild.getLocationOnScreen(out);
                                    ViewGroup.LayoutParams lp = lastChild.getLayoutParams();
                                    appDragUi.getLayoutParams().width = lp.width;
                                    appDragUi.getLayoutParams().height = lp.height;

                                    // The target is the cell next to the last tile, or the first
                                    // cell of a new row when the last row is full. With 8 tiles, 4
                                    // columns and 100 px tiles, newLine is true, so x moves by
                                    // -300 and y by one tile height minus 20 dp. With 7 tiles, x
                                    // moves by +100 and y by -20 dp.
                                    boolean newLine = n % activity.gridLayout.getColumnCount() == 0;
                                    int w = lp.width;
                                    if (newLine) {
                                        w = -w * 3;
                                    }
                                    int h = newLine ? lp.height : 0;
                                    int h2 = AppUtils.dpToPx(activity, 20);
                                    h = h - h2;

                                    DropBackListener dropBackListener = new DropBackListener(0);
                                    dropBackListener.slot = slot;
                                    dropBackListener.view = appDragUi;

                                    animation.animateToWithListener(appDragUi, out[0] + w, out[1] + h, 0, 100, dropBackListener, new AccelerateInterpolator());

                                } else {
                                    // An empty grid has no tile to fly to; the app lands in it at once.
                                    new ScreenStatus(appDragUi, slot).onChosen();
                                }
                            } else {
                                animation.animateToWithListener(appDragUi, activity.lastTouchLocation[0], activity.lastTouchLocation[1], 0, 100, new SpringAnimator(slot, appDragUi), new AccelerateInterpolator());
                            }
                        }
                    }

                    // update UI for chosen elements
                    boolean anyChosenApp = false;
                    // This runs after taps, drops and fly-backs alike: the placeholder is shown
                    // when any chosenApps entry is non-null and hidden otherwise.
                    if (activity.chosenApps != null) {
                        for (ChoiceState app : activity.chosenApps) {
                            if (app != null) {
                                anyChosenApp = true;
                                activity.placeholder.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    if (!anyChosenApp) {
                        // hide the "placeholders"
                        activity.placeholder.setVisibility(View.GONE);
                    }

                    // reset old border when drag was active
                    activity.dragging.nameView.setBackgroundResource(0);

                    // restore state to non dragging
                    activity.scrollView.setEnableScrolling(true);
                    // The shared gesture fields are cleared here, so the next press on any slot
                    // starts with no drag, no hovered slot and no pressed slot.
                    activity.isDragging = false;
                    activity.hoverIndex = -1;
                    activity.pressedIndex = -1;

                    return true;
                // Other actions are consumed without effect.
                default:
                    return true;
            }
        }
        return false;
    }
}
