package app.ui.listeners2;

import app.widget.MonsterAnimationView;

/**
 * Base for drawer screens; it holds the action bar's animated character view.
 */
public abstract class BaseDrawerActivity extends e.i_2 {
    public MonsterAnimationView actionBarController;
}
