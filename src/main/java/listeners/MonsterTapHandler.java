/*
 * One callback, with no arguments, for a tap on the badge.
 */
package listeners;

/**
 * A screen that shows a hint when its monster badge is tapped.
 */
public interface MonsterTapHandler {
    void onMonsterClicked();
}
