package app.list

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * Animates the app tiles of the speed-test tab when the list changes; RecyclerView's default
 * add, remove, move and change animations.
 */
class AppItemAnimator : DefaultItemAnimator()
