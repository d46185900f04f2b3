package app.widget

/**
 * The holiday animation that runs over a screen's action bar; its members come in with the
 * settings screen that drives it.
 */
class MonsterAnimationView
