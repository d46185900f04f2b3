/*
 * Finishes a text swap: when the animation it listens to ends, it puts the new text into the
 * holder's time-ago view and fades that view in from transparent to opaque over 250 ms.
 */
package ui.adapter;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class FadeInTextListener implements Animation.AnimationListener {
    public final HeaderViewHolder holder;
    public final String text;

    public FadeInTextListener(HeaderViewHolder headerViewHolder, String text) {
        this.holder = headerViewHolder;
        this.text = text;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        HeaderViewHolder headerViewHolder = this.holder;
        // String.valueOf turns a null text into the word "null".
        headerViewHolder.timeAgoView.setText(String.valueOf(this.text));
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(250L);
        headerViewHolder.timeAgoView.startAnimation(alphaAnimation);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
