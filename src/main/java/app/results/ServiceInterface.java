/*
 * Marker type for binder-backed services; adds nothing to IInterface.
 */
package app.results;

import android.os.IInterface;

public interface ServiceInterface extends IInterface {
}
