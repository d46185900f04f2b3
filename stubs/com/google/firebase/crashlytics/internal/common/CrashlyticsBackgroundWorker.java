package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

/**
 * Stand-in for Firebase Crashlytics' CrashlyticsBackgroundWorker: a submitted job runs at once on
 * the calling thread and its task is handed back.
 */
public class CrashlyticsBackgroundWorker {

    public <T> Task<T> submitTask(Callable<Task<T>> callable) {
        try {
            return callable.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
