/*
 * Lets a fragment hand itself to the activity it attached to.
 */
package listeners;

import androidx.fragment.app.Fragment;

/**
 * An activity that keeps references to the fragments attached to it.
 */
public interface FragmentAttachListener {
    void onFragmentAttached(Fragment fragment);
}
