/*
 * Callback pair, each receiving a Listener, for changes to events and to state.
 */
package app.receiver;

import app.listener.Listener;

public interface MediaItemListener {
    void onEventsChanged(Listener listener);

    void onStateChanged(Listener listener);
}
