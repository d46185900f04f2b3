package com.google.firebase.sessions;

/**
 * Stand-in for Firebase Sessions' ApplicationInfo: the Firebase app id and the Android app's
 * version details, which name the Crashlytics settings to fetch.
 */
public final class ApplicationInfo {

    private final String appId;
    private final AndroidApplicationInfo androidAppInfo;

    public ApplicationInfo(String appId, AndroidApplicationInfo androidAppInfo) {
        this.appId = appId;
        this.androidAppInfo = androidAppInfo;
    }

    public String getAppId() { return appId; }

    public AndroidApplicationInfo getAndroidAppInfo() { return androidAppInfo; }
}
