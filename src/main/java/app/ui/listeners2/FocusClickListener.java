package app.ui.listeners2;

import android.view.View;

/**
 * Performs a click on a view as soon as it gains focus.
 */
public final class FocusClickListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus triggers the click, so losing focus never fires it.
        if (hasFocus) {
            v.performClick();
        }
    }
}
