/*
 * Callback interface that signals, with no arguments, that some work has completed.
 */
package network.listener;

public interface CompletionListener {
    void onCompleted();
}
