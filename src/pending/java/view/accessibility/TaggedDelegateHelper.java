/*
 * Stores a value on a View. On API levels at or above sdkThreshold it goes through subclass hooks;
 * below that it becomes a view tag under tagKey. The tag path stores only when isTagEqual agrees,
 * makes sure the view has an accessibility delegate, and sends an accessibility state
 * notification. holder serves as a ByteBuffer in readShort and as a Class in the tag path, so its
 * role depends on which method is used.
 */
package view.accessibility;

import android.os.Build;
import android.view.View;

import java.nio.ByteBuffer;

import app.brabevik.MonitorSupport;
import viewsupport.DelegateAdapter;
import viewsupport.DelegateCompat;
import viewsupport.ViewSupport;

public abstract class TaggedDelegateHelper {
    public int tagKey;

    public int sdkThreshold;
    public Object holder;
    public int limit;

    public TaggedDelegateHelper() {
        // The shared MonitorSupport instance is created by the first helper constructed through
        // this constructor.
        if (MonitorSupport.instance == null) {
            MonitorSupport.instance = new MonitorSupport();
        }
    }

    // returns 0 for indexes at or past limit
    public int readShort(int index) {
        // The index is offset by sdkThreshold, so with sdkThreshold 4 and limit 10, index 2 reads
        // the short starting at byte 6.
        return index < this.limit ? ((ByteBuffer) holder).getShort(this.sdkThreshold + index) : 0;
    }

    public void setTaggedDelegate(View view, Object object) {
        if (Build.VERSION.SDK_INT >= this.sdkThreshold) {
            setTagValue(view, object);
            return;
        }
        Object tagValue;
        if (Build.VERSION.SDK_INT >= this.sdkThreshold) {
            tagValue = getTagValue(view);
        } else {
            tagValue = view.getTag(this.tagKey);
            // A tag that is not an instance of the Class held in holder counts as absent, so
            // isTagEqual sees null.
            if (!((Class) holder).isInstance(tagValue)) {
                tagValue = null;
            }
        }
        if (isTagEqual(tagValue, object)) {
            View.AccessibilityDelegate delegate = ViewSupport.getAccessibilityDelegate(view);
            // An existing delegate is reused through its compat, wrapped in a new DelegateCompat
            // if it is not a DelegateAdapter; a fresh DelegateCompat is set when the view has
            // none.
            DelegateCompat compat = delegate == null ? null : (delegate instanceof DelegateAdapter ? ((DelegateAdapter) delegate).compat : new DelegateCompat(delegate));
            ViewSupport.setAccessibilityDelegate(view, compat == null ? new DelegateCompat() : compat);
            view.setTag(this.tagKey, object);
            // The notification is sent after the tag is written and receives limit as its second
            // argument.
            ViewSupport.notifyAccessibilityStateChanged(view, this.limit);
        }
    }

    // reads the value on API levels at or above sdkThreshold
    public abstract Object getTagValue(View view);

    // stores the value on API levels at or above sdkThreshold
    public abstract void setTagValue(View view, Object object);

    // returns true when the new value should be stored in the view's tag
    public abstract boolean isTagEqual(Object object1, Object object2);

    /**
     * This constructor leaves MonitorSupport alone and all fields at zero or null.
     */
    public TaggedDelegateHelper(int unused) {}
}
