package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' TaskCompletionSource: it completes its Task once, here with a
 * failure.
 */
public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    /** Fails the task unless it is already complete; returns whether this call completed it. */
    public boolean trySetException(Exception e) {
        synchronized (task) {
            if (task.complete) {
                return false;
            }
            task.complete = true;
            task.exception = e;
            return true;
        }
    }
}
