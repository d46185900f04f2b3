/*
 * Animator listener that overrides nothing, so every callback does nothing.
 */
package app.speedtest2;

import android.animation.AnimatorListenerAdapter;

public final class EmptyAnimatorListener extends AnimatorListenerAdapter {
}
