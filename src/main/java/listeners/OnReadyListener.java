/*
 * One no-argument callback; it returns nothing and carries no data.
 */
package listeners;

/**
 * Told once the monster badge has its views; MonsterBadge.setReadyListener calls it at once when
 * they already exist.
 */
public interface OnReadyListener {
    void onReady();
}
