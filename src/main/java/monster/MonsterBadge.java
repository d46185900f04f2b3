/*
 * Runs a draggable monster badge over a host ViewGroup. attachTo binds a container and builds
 * fresh animators. createViews then adds a bottom gradient, the badge (image button plus counter)
 * at a preset position read from preferences, and a delete icon. onTouch turns gestures into a
 * tap, a drag, or a drop on the delete icon that turns the monster off. Public fields carry shared
 * state: animating blocks touches while other code animates the badge, dragging marks an active
 * drag, and viewsCreated decides whether setAction fires its listener immediately. positions and
 * the size fields must be set before attachTo; when bottomHeight and containerWidth are both 0,
 * view creation waits for a layout pass.
 */
package monster;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageButton;


import animation.SizeAnimator;
import animation.TranslationAnimator;
import listeners.MonsterTapHandler;
import listeners.OnReadyListener;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import app.map2.MonsterPreferences;

public final class MonsterBadge implements View.OnTouchListener {
    public ImageView deleteIcon;
    public View bottomGradient;
    /**
     * Preset badge spots, indexed by the saved preference. Indices in the upper half of the array
     * place the counter on the badge's left, and the rest place it on the right.
     */
    public PointF[] positions;
    public Vibrator vibrator;
    public SizeAnimator animator;
    public TranslationAnimator viewAnimator;
    public MonsterTapHandler listener;
    public OnReadyListener readyListener;
    public TranslationAnimator bounceAnimator;
    public ViewGroup container;
    public RelativeLayout badgeLayout;
    public AppCompatImageButton monsterButton;
    public TextView counterText;
    /**
     * The y at which the delete icon and the gradient rest while hidden, and the reference point
     * for their drag-time positions.
     */
    public int bottomHeight = 0;
    public int containerWidth = 0;
    public int monsterSize = 0;
    public int counterSize = 0;
    public int counterTextSize = 0;
    public int deleteIconSize = 0;
    /**
     * Per-gesture flags, reset on ACTION_DOWN: whether the finger is in the delete snap zone,
     * whether snapping is still allowed, and whether the finger has left the zone.
     */
    public boolean overDeleteIcon = false;
    public boolean snapToDeleteEnabled = true;
    public boolean awayFromDeleteIcon = true;
    public int positionIndex = 0;
    public final OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2.0f);
    /**
     * While true, onTouch returns false at once.
     */
    public boolean animating = false;
    public float downX = 0.0f;
    public float downY = 0.0f;
    public float lastX = 0.0f;
    public float lastY = 0.0f;
    public long downTime = 0;
    public long pressDuration = 0;
    public boolean dragging = false;
    public boolean viewsCreated = false;

    /**
     * Does nothing before createViews; it assumes monsterButton and counterText exist whenever
     * badgeLayout does, since createViews creates them together.
     */
    public final void setTouchEnabled(boolean enabled) {
        if (this.badgeLayout == null) {
            return;
        }
        this.badgeLayout.setClickable(enabled);
        this.badgeLayout.setOnTouchListener(enabled ? this : null);
        this.monsterButton.setOnTouchListener(enabled ? this : null);
        this.counterText.setOnTouchListener(enabled ? this : null);
    }

    /**
     * Example with containerWidth 1080: a badge at x 600 (past 540) slides to 2160, and one at x
     * 300 slides to -2160; y goes to the current preset's y.
     */
    public final void snapToEdge() {
        RelativeLayout relativeLayout = this.badgeLayout;
        if (relativeLayout == null) {
            return;
        }
        TranslationAnimator mover = this.viewAnimator;
        float x = relativeLayout.getX();
        int width = this.containerWidth;
        // Slide off the nearer side of the screen
        mover.animateToWithListener(relativeLayout, x > width / 2 ? (float) (width * 2) : -width * 2,
                this.positions[this.positionIndex].y, 0, 0, new DefaultRetryHandler(this, 0), null);
    }

    public final void createViews(ContextThemeWrapper contextThemeWrapper) {
        MonsterPreferences.getInstance().getClass();
        // An index outside the array (for example -1, or positions.length) is reset to 0 and saved
        // back, so every later positions[positionIndex] stays in range.
        this.positionIndex = MonsterPreferences.getPreferences().getInt("pref_monster_position", 0);
        int i10 = this.positionIndex;
        PointF[] pointFArr = this.positions;
        if (i10 < 0 || i10 > pointFArr.length - 1) {
            this.positionIndex = 0;
            MonsterPreferences.getInstance().getClass();
            MonsterPreferences.setMonsterPosition(this.positionIndex);
        }
        RelativeLayout relativeLayout = new RelativeLayout(contextThemeWrapper);
        this.badgeLayout = relativeLayout;
        relativeLayout.setX(pointFArr[this.positionIndex].x);
        relativeLayout.setY(pointFArr[this.positionIndex].y);
        AppCompatImageButton appCompatImageButton = new AppCompatImageButton(contextThemeWrapper, null);
        this.monsterButton = appCompatImageButton;
        appCompatImageButton.setBackgroundColor(Color.TRANSPARENT);
        this.monsterButton.setImageResource(R.drawable.ic_monster_small);
        this.monsterButton.setScaleType(ImageView.ScaleType.FIT_XY);
        relativeLayout.addView(this.monsterButton);
        ViewGroup.LayoutParams layoutParams = this.monsterButton.getLayoutParams();
        layoutParams.width = this.monsterSize;
        layoutParams.height = this.monsterSize;
        this.monsterButton.setLayoutParams(layoutParams);
        this.monsterButton.setPaddingRelative(0, 0, 0, 0);
        this.monsterButton.setX(0.0f);
        this.monsterButton.setY(0.0f);
        TextView textView = new TextView(contextThemeWrapper);
        this.counterText = textView;
        textView.setVisibility(View.INVISIBLE);
        this.counterText.setText("1");
        this.counterText.setGravity(Gravity.CENTER);
        this.counterText.setBackgroundResource(R.drawable.circle_badge_monster);
        relativeLayout.addView(this.counterText);
        ViewGroup.LayoutParams layoutParams2 = this.counterText.getLayoutParams();
        layoutParams2.width = this.counterSize;
        layoutParams2.height = this.counterSize;
        this.counterText.setLayoutParams(layoutParams2);
        this.counterText.setTextSize(this.counterTextSize);
        this.counterText.setTextColor(Color.WHITE);
        this.counterText.setPaddingRelative(0, 0, 0, 0);
        // Example with 6 positions: indices 3 to 5 pin the counter at x 0, while 0 to 2 pin it at
        // monsterSize - counterSize (120 - 40 = 80); in both cases it sits at the bottom.
        if (this.positionIndex > (pointFArr.length / 2) - 1) {
            this.counterText.setX(0.0f);
        } else {
            this.counterText.setX(this.monsterSize - this.counterSize);
        }
        this.counterText.setY(this.monsterSize - this.counterSize);
        View view = new View(contextThemeWrapper);
        this.bottomGradient = view;
        view.setBackgroundResource(R.drawable.beautiful_bottom_transparent_gradient_background);
        ViewGroup viewGroup = this.container;
        // Children are added in the order gradient, badge, delete icon; with default drawing
        // order, the icon draws over the badge and the badge draws over the gradient.
        viewGroup.addView(this.bottomGradient);
        ViewGroup.LayoutParams layoutParams3 = this.bottomGradient.getLayoutParams();
        layoutParams3.width = this.containerWidth;
        layoutParams3.height = this.bottomHeight;
        this.bottomGradient.setLayoutParams(layoutParams3);
        this.bottomGradient.setX(0.0f);
        // The gradient and the icon start parked at bottomHeight until a drag slides them up.
        this.bottomGradient.setY(this.bottomHeight);
        this.container.addView(this.badgeLayout);
        ImageView imageView = new ImageView(contextThemeWrapper);
        this.deleteIcon = imageView;
        imageView.setImageResource(R.drawable.delete);
        this.container.addView(this.deleteIcon);
        ViewGroup.LayoutParams layoutParams4 = this.deleteIcon.getLayoutParams();
        int size = this.deleteIconSize;
        layoutParams4.width = size;
        layoutParams4.height = size;
        this.deleteIcon.setLayoutParams(layoutParams4);
        // Centers the icon horizontally; for example, width 1080 and icon 100 give 540 - 50 = 490.
        this.deleteIcon.setX((float) ((this.containerWidth / 2) - (this.deleteIconSize / 2)));
        this.deleteIcon.setY(this.bottomHeight);
        setTouchEnabled(true);
        MonsterPreferences.getInstance().getClass();
        // The views are built even when the monster is disabled; only the badge's visibility
        // follows the preference.
        if (!MonsterPreferences.isMonsterEnabled()) {
            this.badgeLayout.setVisibility(View.GONE);
        } else {
            this.badgeLayout.setVisibility(View.VISIBLE);
        }
        // This flag must be set before the ready listener runs, so that a listener registered
        // later through setAction also fires.
        this.viewsCreated = true;
        OnReadyListener listener = this.readyListener;
        if (listener != null) {
            listener.onReady();
        }
    }

    public final void hideCountBadge() {
        // INVISIBLE keeps the counter's layout space. Nothing changes if the counter is already
        // hidden or the views do not exist.
        if (this.monsterButton != null) {
            TextView textView = this.counterText;
            if (textView != null && textView.getVisibility() == View.VISIBLE) {
                this.counterText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Does nothing unless a drag or a badge animation is active. Otherwise it clears both flags,
     * drops the icon and the gradient to bottomHeight, and restores the badge to full size.
     */
    public final void cancelDelete() {
        if (!this.animating && !this.dragging) {
            return;
        }
        this.animating = false;
        TranslationAnimator mover = this.viewAnimator;
        ImageView icon = this.deleteIcon;
        mover.animateTo(icon, icon.getX(), (float) this.bottomHeight, 0, 100);
        this.viewAnimator.animateTo(this.bottomGradient, 0.0f, (float) this.bottomHeight, 0, 100);
        this.dragging = false;
        this.animator.animateSize(this.badgeLayout, this.monsterSize, 100, new DefaultRetryHandler(this, 8));
    }

    /**
     * Replaces any earlier listener. If the views already exist it fires now; otherwise
     * createViews fires it.
     */
    public final void setAction(OnReadyListener listener) {
        this.readyListener = listener;
        if (this.viewsCreated && listener != null) {
            listener.onReady();
        }
    }

    /**
     * Does nothing when viewGroup or the application context is null. A new container resets all
     * gesture state, removes the old views, and rebuilds the animators and vibrator. Attaching the
     * same container again only matters when the monster is enabled: it ends a drag in progress
     * and resets the badge image.
     */
    public final void attachTo(ViewGroup viewGroup) {
        if (viewGroup != null && Application.instance.getApplicationContext() != null) {
            ContextThemeWrapper themedContext = new ContextThemeWrapper(Application.instance.getApplicationContext(),
                    R.style.AppTheme);
            ViewGroup current = this.container;
            if (current != viewGroup) {
                this.animating = false;
                this.dragging = false;
                if (current != null) {
                    RelativeLayout relativeLayout = this.badgeLayout;
                    // The old views are removed only while the badge still has a parent.
                    if (relativeLayout != null && (ViewGroup) relativeLayout.getParent() != null) {
                        this.container.removeView(this.badgeLayout);
                        this.container.removeView(this.deleteIcon);
                        this.container.removeView(this.bottomGradient);
                    }
                }
                // The listener is cleared as well, so setAction must be called after attachTo for
                // a new container.
                this.badgeLayout = null;
                this.readyListener = null;
                this.viewsCreated = false;
                this.container = viewGroup;
                this.vibrator = (Vibrator) themedContext.getSystemService(Context.VIBRATOR_SERVICE);
                SizeAnimator sizeAnimator = new SizeAnimator(15);
                sizeAnimator.interpolator = AnimationUtils.loadInterpolator(themedContext,
                        android.R.interpolator.anticipate_overshoot);
                this.animator = sizeAnimator;
                this.viewAnimator = new TranslationAnimator(themedContext, 16);
                // Creation waits for layout only when both sizes are 0; if just one is 0, the
                // views are built immediately with that value.
                if (this.bottomHeight == 0 && this.containerWidth == 0) {
                    // Sizes are not known yet, build the views after layout
                    this.container.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new LayoutReadyListener(0, this, themedContext));
                    return;
                }
                createViews(themedContext);
                return;
            }
            MonsterPreferences.getInstance().getClass();
            if (MonsterPreferences.isMonsterEnabled()) {
                // Besides cancelDelete, this slides the gradient down and resizes the delete icon
                // to deleteIconSize over 130 ms.
                if (this.dragging) {
                    cancelDelete();
                    TranslationAnimator mover = this.viewAnimator;
                    if (mover != null && this.deleteIcon != null) {
                        View gradient = this.bottomGradient;
                        if (gradient != null) {
                            mover.animateTo(gradient, 0.0f, (float) this.bottomHeight, 0, 130);
                            this.animator.animateSize(this.deleteIcon, this.deleteIconSize, 130,
                                    new DefaultRetryHandler(this, 2));
                        }
                    }
                }
                AppCompatImageButton button = this.monsterButton;
                if (button != null) {
                    button.setImageResource(R.drawable.ic_monster_small);
                }
            }
        }
    }

    /** The monster with the pro look, for users who turned pro on. */
    public final void showProBadge() {
        if (this.monsterButton != null) {
            this.monsterButton.setImageResource(R.drawable.ic_monster_pro);
        }
    }

    public final void showDefaultBadge() {
        if (this.monsterButton != null) {
            this.monsterButton.setImageResource(R.drawable.ic_monster_small);
        }
    }

    /**
     * A hint is due while tips are off: the badge is shown without it, as StartupCallback does in
     * the same case.
     */
    public final void onMonsterDisabled() {
        // Like show, this does nothing before createViews has run.
        show();
    }

    /**
     * Hides the badge at once, where it stands; show brings it back.
     */
    public final void hide() {
        // Changes visibility only; the badge's position and sizes stay as they were.
        if (this.badgeLayout != null) {
            this.badgeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes and range-checks positionIndex, but does not move the layout; the refreshed index
     * is what snapToEdge and showCountBadge use next. Both the badge and the delete icon are
     * resized to their normal sizes over 100 ms.
     */
    public final void show() {
        RelativeLayout relativeLayout = this.badgeLayout;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.VISIBLE);
            MonsterPreferences.getInstance().getClass();
            this.positionIndex = MonsterPreferences.getPreferences().getInt("pref_monster_position", 0);
            int i10 = this.positionIndex;
            if (i10 < 0 || i10 > this.positions.length - 1) {
                this.positionIndex = 0;
                MonsterPreferences.getInstance().getClass();
                MonsterPreferences.setMonsterPosition(this.positionIndex);
            }
            this.animator.animateSize(this.badgeLayout, this.monsterSize, 100, new DefaultRetryHandler(this, 1));
            this.animator.animateSize(this.deleteIcon, this.deleteIconSize, 100, null);
        }
    }

    public final void showCountBadge() {
        if (this.badgeLayout != null && this.monsterButton != null) {
            TextView textView = this.counterText;
            // Skipped during a drag or while another badge animation is running.
            if (textView != null && !this.animating && !this.dragging) {
                this.animator.animateSize(textView, this.counterSize, 100, null);
                if (this.counterText.getVisibility() != View.VISIBLE) {
                    this.counterText.setVisibility(View.VISIBLE);
                }
                // Touch stays disabled here; this method does not turn it back on.
                setTouchEnabled(false);
                this.counterText.setText("1");
                // A running bounce is cancelled and the badge snaps back to its preset, so
                // repeated calls do not stack their upward offsets.
                TranslationAnimator previous = this.bounceAnimator;
                if (previous != null) {
                    AnimatorSet animatorSet = (AnimatorSet) previous.animatorSet;
                    if (animatorSet != null && animatorSet.isRunning()) {
                        ((AnimatorSet) previous.animatorSet).cancel();
                        ((AnimatorSet) previous.animatorSet).removeAllListeners();
                    }
                    RelativeLayout current = this.badgeLayout;
                    if (current != null) {
                        current.setX(this.positions[this.positionIndex].x);
                        this.badgeLayout.setY(this.positions[this.positionIndex].y);
                    }
                }
                // Each call makes a new bounce animator. The badge rises by a quarter of its
                // height, for example 120 / 4 = 30 px.
                TranslationAnimator bounce = this.bounceAnimator = new TranslationAnimator(this.container.getContext(), 16);
                RelativeLayout relativeLayout = this.badgeLayout;
                bounce.animateToWithListener(relativeLayout, relativeLayout.getX(),
                        this.badgeLayout.getY() - this.badgeLayout.getHeight() / 4, 0, 150,
                        new DefaultRetryHandler(this, 7), null);
            }
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The event is refused while animating, so no gesture state changes.
        if (this.animating) {
            return false;
        }
        int action = motionEvent.getAction();
        // ACTION_DOWN resets every per-gesture flag. Returning false lets the child views
        // still receive the event.
        if (action == MotionEvent.ACTION_DOWN) {
            this.overDeleteIcon = false;
            this.snapToDeleteEnabled = true;
            this.awayFromDeleteIcon = true;
            this.dragging = false;
            this.downTime = System.currentTimeMillis();
            this.pressDuration = 0;
            this.downX = motionEvent.getRawX();
            this.downY = motionEvent.getRawY();
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            this.lastX = motionEvent.getRawX();
            this.lastY = motionEvent.getRawY();
            this.pressDuration = System.currentTimeMillis() - this.downTime;
            // A tap means both axes moved less than 100 px and the press lasted under 1000 ms; for
            // example, from (200, 300) to (260, 350) in 400 ms counts as a tap.
            if (Math.abs(this.lastX - this.downX) < 100.0f && Math.abs(this.lastY - this.downY) < 100.0f
                    && this.pressDuration < 1000) {
                hideCountBadge();
                MonsterTapHandler callback = this.listener;
                if (callback != null) {
                    callback.onMonsterClicked();
                }
            } else {
                TranslationAnimator mover = this.viewAnimator;
                ImageView icon = this.deleteIcon;
                mover.animateTo(icon, icon.getX(), (float) this.bottomHeight, 0, 130);
                this.viewAnimator.animateTo(this.bottomGradient, 0.0f, (float) this.bottomHeight, 0, 130);
                // Released on the delete icon: disable the monster
                if (this.deleteIcon.getWidth() == this.monsterSize) {
                    MonsterPreferences.getInstance().getClass();
                    MonsterPreferences.setMonsterEnabled(false);
                    // Saves the monster as disabled before the badge slides into the icon;
                    // DefaultRetryHandler handles the rest when the slide ends.
                    this.viewAnimator.animateToWithListener(this.badgeLayout, this.deleteIcon.getX(),
                            (float) this.bottomHeight, 0, 130, new DefaultRetryHandler(this, 3), null);
                } else {
                    this.animator.animateSize(this.counterText, this.counterSize, 100, null);
                    this.animator.animateSize(this.badgeLayout, this.monsterSize, 100, new DefaultRetryHandler(this, 4));
                }
            }
            // Clearing these values keeps a later move without a new ACTION_DOWN from treating the
            // old press time as a long hold.
            this.downTime = 0;
            this.pressDuration = 0;
            return false;
        }
        // A drag starts after 1000 ms held or 100 pixels moved, and then continues
        // for every later move.
        if (action == MotionEvent.ACTION_MOVE) {
            this.lastX = motionEvent.getRawX();
            this.lastY = motionEvent.getRawY();
            if (this.dragging || System.currentTimeMillis() - this.downTime > 1000
                    || Math.abs(this.lastX - this.downX) >= 100.0f || Math.abs(this.lastY - this.downY) >= 100.0f) {
                // This block runs on the first drag frame only. It shrinks the badge to
                // monsterSize / 1.2 (120 gives 100) and the counter to a fifth, vibrates, and
                // raises the icon to bottomHeight - 2 * deleteIconSize.
                if (!this.dragging) {
                    this.animator.animateSize(this.badgeLayout, this.monsterSize / 1.2f, 100, null);
                    this.animator.animateSize(this.counterText, this.counterSize / 5.0f, 100, null);
                    this.vibrator.vibrate(100);
                    this.dragging = true;
                    this.deleteIcon.setY((float) this.bottomHeight);
                    TranslationAnimator mover = this.viewAnimator;
                    ImageView icon = this.deleteIcon;
                    int centerX = this.containerWidth / 2;
                    int iconSize = this.deleteIconSize;
                    mover.animateTo(icon, centerX - iconSize / 2, this.bottomHeight - iconSize * 2, 0, 130);
                    this.bottomGradient.setY((float) this.bottomHeight);
                }
                // The snap zone is the icon's horizontal span widened by half a badge on each
                // side, below the icon's top; for example, icon x 490, width 100 and monster 120
                // give 430 to 650.
                if (this.lastX > this.deleteIcon.getX() - this.monsterSize / 2
                        && this.lastX < this.deleteIcon.getX() + this.deleteIcon.getWidth() + this.monsterSize / 2
                        && this.lastY > this.deleteIcon.getY() && this.snapToDeleteEnabled) {
                    this.awayFromDeleteIcon = false;
                    // Only the first move into the zone vibrates and grows the icon. Later moves
                    // inside the zone return true without moving the badge, so it stays put.
                    if (!this.overDeleteIcon) {
                        this.vibrator.vibrate(50);
                        this.overDeleteIcon = true;
                        this.animator.animateSize(this.deleteIcon, this.monsterSize, 130, new DefaultRetryHandler(this, 5));
                        return true;
                    }
                } else {
                    // The badge centers on the finger, and the delete icon trails it at half the
                    // finger's x; with width 1080 and icon 100, offsetX = (540 - 100) / 2 = 220,
                    // so lastX 400 gives 420.
                    this.badgeLayout.setX(this.lastX - this.monsterSize / 2);
                    this.badgeLayout.setY(this.lastY - this.monsterSize / 2);
                    View icon = this.deleteIcon;
                    float offsetX = (this.containerWidth / 2 - this.deleteIconSize) / 2;
                    icon.setX(this.lastX / 2.0f + offsetX);
                    View iconView = this.deleteIcon;
                    float offsetY = this.bottomHeight - this.deleteIconSize * 2;
                    iconView.setY(this.lastY / 25.0f + offsetY);
                    View view2 = this.bottomGradient;
                    float y = this.lastY;
                    float bottom = this.bottomHeight;
                    // Example with bottom 1800: a finger at y 1500 puts the gradient at 300; a
                    // finger below 1800 pulls it to 0.
                    view2.setY(y > bottom ? 0.0f : bottom - y);
                    this.overDeleteIcon = false;
                    // Leaving the zone after being in it shrinks the icon back and turns off
                    // snapping for the rest of the gesture, until the next ACTION_DOWN.
                    if (!this.awayFromDeleteIcon) {
                        this.awayFromDeleteIcon = true;
                        this.snapToDeleteEnabled = false;
                        this.animator.animateSize(this.deleteIcon, this.deleteIconSize, 130, new DefaultRetryHandler(this, 6));
                    }
                }
                return true;
            }
        }
        // Other actions, such as ACTION_CANCEL, and moves below the drag threshold are not
        // consumed.
        return false;
    }
}
