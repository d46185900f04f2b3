package monster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.view.View;

import app.map2.MonsterPreferences;

/**
 * Hears the end of one of the monster badge's moves and takes the next step; the kind says which
 * move it was, as MonsterBadge passes it.
 */
public final class DefaultRetryHandler extends AnimatorListenerAdapter {
    public final MonsterBadge badge;
    public final int kind;
    /** Kind 9: the badge's place in the hint. */
    public final PointF target;

    public DefaultRetryHandler(MonsterBadge badge, int kind) {
        this(badge, kind, null);
    }

    public DefaultRetryHandler(MonsterBadge badge, int kind, PointF target) {
        this.badge = badge;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        MonsterBadge badge = this.badge;
        if (badge.badgeLayout == null) {
            return;
        }
        PointF home = badge.positions[badge.positionIndex];
        switch (this.kind) {
            case 3:
                // Dropped on the delete icon, which had grown to the monster's size: it shrinks
                // back so the next drop is not taken for a delete.
                badge.animator.animateSize(badge.deleteIcon, badge.deleteIconSize, 100, null);
                // fall through: the badge is hidden as after a slide
            case 0:
                // Slid off the screen (0) or dropped on the delete icon (3): the badge is hidden
                // and put back at its stored position for the next show.
                badge.badgeLayout.setVisibility(View.GONE);
                badge.badgeLayout.setX(home.x);
                badge.badgeLayout.setY(home.y);
                badge.animating = false;
                return;
            case 4: {
                // Released away from the delete icon: the badge snaps to the nearest stored
                // position, which is saved for the next start.
                float x = badge.badgeLayout.getX();
                float y = badge.badgeLayout.getY();
                int nearest = 0;
                for (int i = 1; i < badge.positions.length; i++) {
                    PointF p = badge.positions[i];
                    PointF best = badge.positions[nearest];
                    if (Math.hypot(p.x - x, p.y - y) < Math.hypot(best.x - x, best.y - y)) {
                        nearest = i;
                    }
                }
                badge.positionIndex = nearest;
                MonsterPreferences.setMonsterPosition(nearest);
                // The counter sits on the side that faces the screen, as in createViews.
                badge.counterText.setX(nearest > (badge.positions.length / 2) - 1 ? 0.0f
                        : badge.monsterSize - badge.counterSize);
                badge.viewAnimator.animateTo(badge.badgeLayout, badge.positions[nearest].x,
                        badge.positions[nearest].y, 0, 130);
                return;
            }
            case 5:
                // The delete icon has grown under the finger: the badge sits on it.
                badge.badgeLayout.setX(badge.deleteIcon.getX());
                badge.badgeLayout.setY(badge.deleteIcon.getY());
                return;
            case 6:
                // The delete icon is back to its size, so it may catch the badge again.
                badge.snapToDeleteEnabled = true;
                return;
            case 7:
                // The counter bounce has risen: the badge drops back and takes touches again.
                badge.viewAnimator.animateTo(badge.badgeLayout, home.x, home.y, 0, 150);
                badge.setTouchEnabled(true);
                return;
            case 8:
                // A cancelled drag: the badge returns to its stored position.
                badge.viewAnimator.animateTo(badge.badgeLayout, home.x, home.y, 0, 100);
                return;
            case 9:
                // The badge has its size in the hint: it moves onto its place there and stays
                // untouchable (animating) while the hint is open.
                badge.viewAnimator.animateTo(badge.badgeLayout, target.x, target.y, 0, 200);
                return;
            default:
                // The badge (1) or the delete icon (2) is back to its size: it may move again.
                badge.animating = false;
                return;
        }
    }
}
