/*
 * One TextWatcher class with two behaviours, picked by which constructor runs. In mode 0 it
 * watches a SearchCardView's text and shows the card's primary image only while text is present.
 * In mode 1 it keeps a ScrollView scrolled to its bottom, repeating the scroll before, during and
 * after every edit. The target field holds either view, and each branch casts it back to the type
 * its mode expects.
 */
package app.ui.listeners;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;

import meteor.test.and.grade.internet.connection.speed.SearchCardView;

public final class SearchTextWatcher implements TextWatcher {
    public final FrameLayout target;
    /**
     * 0 for the search card, 1 for the scroll view; any value other than 0 follows the scroll
     * path.
     */
    public final int mode;

    @Override
    public final void afterTextChanged(Editable editable) {
        int mode = this.mode;
        FrameLayout frameLayout = this.target;
        switch (mode) {
            case 0:
                SearchCardView searchCardView = (SearchCardView) frameLayout;
                // The primary view shows only while there is text, and null counts as empty.
                if (editable == null || editable.length() == 0) {
                    ((AppCompatImageView) searchCardView.binding.primary).setVisibility(View.INVISIBLE);
                    return;
                } else {
                    ((AppCompatImageView) searchCardView.binding.primary).setVisibility(View.VISIBLE);
                    return;
                }
            default:
                ScrollView scrollView = (ScrollView) frameLayout;
                scrollView.scrollTo(0, ((ScrollView) frameLayout).getBottom());
                return;
        }
    }

    private final void onTextEditing(int start, int count, int after, CharSequence s) {
    }

    private final void onTextEdited(int start, int count, int after, CharSequence s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int b, int c, int d) {
        // Mode 0 does nothing before or during a change; it reacts only once the change is
        // complete, in afterTextChanged.
        switch (this.mode) {
            case 0:
                break;
            default:
                ScrollView scrollView = (ScrollView) this.target;
                scrollView.scrollTo(0, ((ScrollView) this.target).getBottom());
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int b, int c, int d) {
        switch (this.mode) {
            case 0:
                break;
            default:
                ScrollView scrollView = (ScrollView) this.target;
                scrollView.scrollTo(0, ((ScrollView) this.target).getBottom());
        }
    }

    /**
     * Mode 0 constructor: the target is the card itself, which afterTextChanged casts back to
     * SearchCardView.
     */
    public SearchTextWatcher(SearchCardView searchCardView) {
        this.mode = 0;
        this.target = searchCardView;
    }

    /**
     * Mode 1 (the feedback screen, MessageMonsterActivity) stores only the scroll view; the activity
     * argument is not kept.
     */
    public SearchTextWatcher(Activity messageMonsterActivity, ScrollView scrollView) {
        this.mode = 1;
        this.target = scrollView;
    }
}
