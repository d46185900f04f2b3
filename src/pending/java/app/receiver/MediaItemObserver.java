/*
 * Callback pair receiving a Listener when something starts and when it stops.
 */
package app.receiver;

import app.listener.Listener;

public interface MediaItemObserver {
    void onStarted(Listener listener);

    void onStopped(Listener listener);
}
