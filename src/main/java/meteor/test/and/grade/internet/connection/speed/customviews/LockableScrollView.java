/*
 * ScrollView whose scrolling can be switched off through enableScrolling, which both touch
 * overrides check first.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view of the app chooser. Scrolling is turned off while an app is dragged, so the drag
 * gesture is not taken over by the scroll.
 */
public class LockableScrollView extends ScrollView
{
    public boolean enableScrolling = true;

    public LockableScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while locked leaves the whole gesture to the child under the finger;
        // when unlocked, ScrollView decides as usual.
        return enableScrolling && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, the view also ignores touches that reach it directly.
        return enableScrolling && super.onTouchEvent(event);
    }
}
