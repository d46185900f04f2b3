package com.google.firebase.sessions;

/**
 * Stand-in for Firebase Sessions' AndroidApplicationInfo: the app's version name and build
 * version.
 */
public final class AndroidApplicationInfo {

    private final String versionName;
    private final String appBuildVersion;

    public AndroidApplicationInfo(String versionName, String appBuildVersion) {
        this.versionName = versionName;
        this.appBuildVersion = appBuildVersion;
    }

    public String getVersionName() { return versionName; }

    public String getAppBuildVersion() { return appBuildVersion; }
}
