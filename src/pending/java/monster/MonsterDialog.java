package monster;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import animation.TranslationAnimator;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The monster's hint: a title, a message, optional extension views (a legend, a checkbox) and up
 * to two buttons, shown over the screen the badge sits on. A button runs its listener and closes
 * the hint. Nothing is shown while the badge has no views yet.
 */
public final class MonsterDialog {
    public final MonsterBadge badge;
    /**
     * Marks the view the hint is about; made with the badge's views, so a null pointer means the
     * badge was not ready when the dialog was made.
     */
    public View pointerView;
    public View originView;
    public View rootView;
    public LinearLayout extensionLayout;
    public final ArrayList<View> extensionViews = new ArrayList<>();
    public String title;
    public String message;
    public String positiveText;
    public View.OnClickListener positiveListener;
    public String negativeText;
    public View.OnClickListener negativeListener;
    public AlertDialog dialog;
    /** The open hint's positive button, so a caller can enable it later (the rating's send). */
    public View positiveButton;
    /**
     * Placing the hint as a popup over the badge's container (BadgePositionListener): the arrow
     * that points at the origin view, a stand-in for that view in the container, and the mover.
     */
    public View arrowView;
    public View anchorPlaceholder;
    public TranslationAnimator animator;
    /**
     * The rating follow-up (MainClickListener): the open hint's message view, the text it fades
     * to, and whether five stars were given.
     */
    public View messageView;
    public String pendingMessage;
    public boolean ratingAccepted;

    public MonsterDialog(MonsterBadge badge) {
        this.badge = badge;
        if (badge != null && badge.container != null) {
            pointerView = new View(badge.container.getContext());
            pointerView.setVisibility(View.INVISIBLE);
        }
    }

    public final void setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        replaceButton(AlertDialog.BUTTON_POSITIVE, text, listener);
    }

    public final void setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        replaceButton(AlertDialog.BUTTON_NEGATIVE, text, listener);
    }

    /**
     * A button set while the hint is open takes effect at once, so the rating's follow-up acts on
     * the hint already shown.
     */
    private void replaceButton(int which, String text, View.OnClickListener listener) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Button button = dialog.getButton(which);
        if (button != null) {
            button.setText(text);
            button.setVisibility(text != null ? View.VISIBLE : View.GONE);
            button.setOnClickListener(v -> onButton(which));
        }
    }

    /** Shows a hint with no extension; the arrow position is passed on to setArrowPosition. */
    public final void show(int arrowPosition, String title, String message) {
        showWith(null, arrowPosition, title, message);
    }

    /** Shows a hint with one extension view under the message. */
    public final void showContent(View extension, String title, String message) {
        showWith(extension, 0, title, message);
    }

    private void showWith(View extension, int arrowPosition, String title, String message) {
        if (badge == null || !badge.viewsCreated || badge.container == null) {
            Log.w("SimpleMonsterDialog", "Monster layout not ready yet");
            return;
        }
        prepareLayout();
        extensionLayout = (LinearLayout) rootView.findViewById(R.id.layoutExtension);
        if (extension != null) {
            extensionViews.add(extension);
            extensionLayout.addView(extension);
        }
        this.title = title;
        this.message = message;
        setArrowPosition(arrowPosition);
    }

    /**
     * Closes a hint still open and inflates a fresh content view, so extensions of an earlier hint
     * are not carried over.
     */
    public final void prepareLayout() {
        dismiss();
        extensionViews.clear();
        Context context = badge.container.getContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.monster_dialog, null);
    }

    /**
     * Opens the hint that show or the caller has prepared. The hint opens as a dialog over the
     * screen, so there is no arrow to place and the position is not used.
     */
    public final void setArrowPosition(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(badge.container.getContext())
                .setTitle(title)
                .setMessage(message)
                .setView(rootView);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        dialog = builder.show();
        positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        messageView = dialog.findViewById(android.R.id.message);
        // The buttons run through onButton rather than the dialog's own handler, so the hint can
        // stay open when a listener gives it new buttons.
        positiveButton.setOnClickListener(v -> onButton(AlertDialog.BUTTON_POSITIVE));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> onButton(AlertDialog.BUTTON_NEGATIVE));
    }

    /**
     * Runs the button's listener and closes the hint, unless the listener set new buttons (the
     * rating's five-star follow-up), which then wait on the open hint.
     */
    private void onButton(int which) {
        boolean positive = which == AlertDialog.BUTTON_POSITIVE;
        View.OnClickListener listener = positive ? positiveListener : negativeListener;
        if (listener != null && dialog != null) {
            listener.onClick(dialog.getButton(which));
        }
        if (listener == (positive ? positiveListener : negativeListener)) {
            dismiss();
        }
    }

    public final void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
