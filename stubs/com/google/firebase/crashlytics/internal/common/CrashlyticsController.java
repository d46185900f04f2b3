package com.google.firebase.crashlytics.internal.common;

/**
 * Stand-in for Firebase Crashlytics' CrashlyticsController: only the worker that its report
 * handling is submitted to.
 */
public class CrashlyticsController {

    public final CrashlyticsBackgroundWorker backgroundWorker;

    public CrashlyticsController(CrashlyticsBackgroundWorker backgroundWorker) {
        this.backgroundWorker = backgroundWorker;
    }
}
