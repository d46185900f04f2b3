/*
 * Wraps one tile of the app chooser. A tile is either an empty or chosen slot found by id in the
 * activity, or a chooseable tile inflated from a layout for the app grid. Every constructor sets
 * the slot's state, binds its app and attaches an AppDragTouchListener. That listener later
 * rebinds slots as apps are dragged between the grid and the chosen slots.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity.SlotState;

import app.ui.AppUtils;
import app.ui.ResourceLookup;

import choice.ChoiceState;

public final class AppChooserSlot {
    public final View view;

    public SlotState state;
    public ChoiceState app;
    public ImageView logoView;
    public ImageView logoBackgroundView;
    public TextView nameView;

    public final AppChooserActivity activity;

    public AppChooserSlot(AppChooserActivity activity, int id) {
        this.activity = activity;
        state = SlotState.EMPTY;
        AppDragTouchListener onTouchListener = new AppDragTouchListener(this);
        state = SlotState.EMPTY;
        view = activity.findViewById(id);
        // At this point app is still null, so bind shows the empty look and the state stays EMPTY.
        bind(app);
        view.setOnTouchListener(onTouchListener);
    }

    public AppChooserSlot(AppChooserActivity activity, ChoiceState app, int id) {
        this.activity = activity;
        state = SlotState.EMPTY;
        AppDragTouchListener onTouchListener = new AppDragTouchListener(this);
        state = SlotState.CHOSEN;
        this.app = app;
        view = activity.findViewById(id);
        bind(app);
        // Chosen slots hide the name that bind just set; if app is null, bind has already reset
        // the state to EMPTY.
        nameView.setVisibility(View.GONE);
        view.setOnTouchListener(onTouchListener);
    }

    public AppChooserSlot(AppChooserActivity activity, ChoiceState app) {
        this.activity = activity;
        state = SlotState.EMPTY;
        AppDragTouchListener onTouchListener = new AppDragTouchListener(this);
        state = SlotState.CHOOSEABLE;
        this.app = app;
        // The view is inflated with no parent, so the caller must add it to the grid before it is
        // shown.
        view = LayoutInflater.from(activity).inflate(R.layout.activity_app_chooser_single_app, null);
        bind(app);
        view.setOnTouchListener(onTouchListener);
    }

    public final void bind(ChoiceState app) {
        // the child views are looked up again on every bind
        nameView = (TextView) view.findViewById(R.id.tvName);
        logoView = (ImageView) view.findViewById(R.id.ivAppLogo);
        logoBackgroundView = (ImageView) view.findViewById(R.id.ivAppLogoBackground);

        AppChooserActivity context = this.activity;
        // Binding null always forces the state to EMPTY, so callers that want another state, such
        // as the drag listener, set it after bind.
        if (app == null) {
            this.state = SlotState.EMPTY;
            nameView.setVisibility(View.GONE);
            logoView.setImageResource(0);
            logoBackgroundView.setImageResource(R.drawable.circle_transparent_white_border);

            int pad = AppUtils.dpToPx(context, 5);
        } else {
            nameView.setText(app.app.name);
            String iconName = app.app.iconPath;
            // The drawable name is built from the icon path: an iconPath of "maps.png" looks up
            // "icon_maps".
            int logoResId = ResourceLookup.getResourceId("icon_" + iconName.replace(".png", ""), Drawable.class, context);
            logoView.setImageResource(logoResId);
            logoBackgroundView.setImageResource(R.drawable.button_app_not_chosen);

        }

        if (app != null && !app.selected) {
            nameView.setText(app.app.name);
        }
    }
}
