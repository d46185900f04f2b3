/*
 * Handles clicks for several buttons by dispatching on action; only action 1 has a branch, and any
 * other value makes the click do nothing. Action 1 first runs the optional extra listener, then
 * works on a SimpleMonsterDialog and its MonsterBadge, whose skipNextClick, layoutReady and state
 * fields decide whether anything else happens. When all three checks pass, the dialog moves to
 * state 4, its buttons, text and hint are cleared, and the badge's three views are added back to
 * its container.
 */
package app.speedtest2;

import android.view.View;
import ui.adapter.HeaderViewHolder;
import app.util.Logger2;
import monster.MonsterBadge;
import monster.SimpleMonsterDialog;

/**
 * One click listener shared by several unrelated buttons. `action` picks the branch and fixes what
 * `target` and `extra` must be; a mismatched pair throws ClassCastException only when the button
 * is clicked.
 */
public final class AgreeClickListener implements View.OnClickListener {
    public final int action;
    /**
     * For action 1, the SimpleMonsterDialog whose state the click changes; it must not be null.
     */
    public final Object target;
    /**
     * For action 1, an optional View.OnClickListener; null skips it.
     */
    public final Object extra;

    public AgreeClickListener(int action, Object target, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 1 -> {
                // The optional extra listener runs before the skip check, so it fires even on a
                // click that is swallowed below.
                View.OnClickListener extraClick = (View.OnClickListener) this.extra;
                if (extraClick != null)
                    extraClick.onClick(view);
                SimpleMonsterDialog monsterDialog = (SimpleMonsterDialog) this.target;
                MonsterBadge monsterBadge = monsterDialog.monsterBadge;
                SimpleMonsterDialog skipNextClick = monsterDialog;
                // One click is consumed and the flag cleared, so only the next click is ignored.
                if (skipNextClick.skipNextClick)
                    monsterDialog.skipNextClick = false;
                else if (!monsterBadge.layoutReady)
                    Logger2.logWithTag("SimpleMonsterDialog", "Monster layout not ready yet");
                else if (monsterDialog.state != 4) {
                    // The state check makes the reset and the three addView calls run once per
                    // entry into state 4.
                    monsterDialog.state = 4;
                    // Action and label become empty strings, not null.
                    monsterDialog.action = "";
                    monsterDialog.label = "";
                    // Both buttons are hidden (8 is View.GONE) and lose their listeners, so stale
                    // actions cannot fire.
                    monsterDialog.leftButton.setVisibility(8);
                    monsterDialog.leftButton.setOnClickListener((View.OnClickListener) null);
                    monsterDialog.rightButton.setVisibility(8);
                    monsterDialog.rightButton.setOnClickListener((View.OnClickListener) null);
                    monsterDialog.resetState();
                    // The hint view is hidden only when a hint target was set; otherwise its
                    // visibility is left as it was.
                    if (monsterDialog.hintTarget != null) {
                        monsterDialog.hintTarget = null;
                        monsterDialog.hintView.setVisibility(8);
                    }
                    // Children added later draw on top, so the delete icon sits over the badge and
                    // the badge over the gradient.
                    monsterBadge.container.addView(monsterBadge.bottomGradient);
                    monsterBadge.container.addView(monsterBadge.badgeLayout);
                    monsterBadge.container.addView(monsterBadge.deleteIcon);
                    // cancelDelete runs last, after the delete icon is back in the container.
                    monsterBadge.cancelDelete();
                }
                return;
            }
        }
    }
}
