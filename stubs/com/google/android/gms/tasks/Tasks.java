package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Tasks: a task that is already complete.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        Task<TResult> task = new Task<>();
        task.complete = true;
        task.result = result;
        return task;
    }
}
