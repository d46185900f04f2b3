/*
 * One click listener class with two behaviours for a SearchCardView, chosen by the mode passed in:
 * mode 0 closes the text field's suggestion drop-down and then runs the card's optional callback,
 * while any other mode clears the field's text.
 */
package app.ui.listeners;

import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import databinding.LayoutSearchViewBinding;

import kotlin.jvm.functions.Function0;

import meteor.test.and.grade.internet.connection.speed.SearchCardView;

public final class SearchCardClickListener implements View.OnClickListener {
    public final int mode;
    public final SearchCardView card;

    public SearchCardClickListener(SearchCardView searchCardView, int mode) {
        this.mode = mode;
        this.card = searchCardView;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        SearchCardView card = this.card;
        switch (mode) {
            case 0:
                ((AppCompatAutoCompleteTextView) card.binding.secondary).dismissDropDown();
                Function0 callback = card.callback;
                // The callback is optional; with none set, the click only dismisses the drop-down.
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            default:
                int i = SearchCardView.DEFAULT_STYLE;
                LayoutSearchViewBinding holder = card.binding;
                // Clearing is skipped when the card has no binding.
                if (holder != null) {
                    ((AppCompatAutoCompleteTextView) holder.secondary).setText("");
                    return;
                }
                return;
        }
    }
}
