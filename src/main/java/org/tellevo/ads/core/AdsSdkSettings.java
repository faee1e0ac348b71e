package org.tellevo.ads.core;

/**
 * What the app gives the SDK at initialization: its 8-character app id, and the mute, debugger and
 * logging switches.
 */
public class AdsSdkSettings {

    private static final String SDK_NAME = "tellevo";
    private static final String SDK_VERSION = "1.0.0";

    private String appId = "";
    private boolean muted;
    private boolean debuggerEnabled;
    private boolean loggingEnabled;

    public AdsSdkSettings() {
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The manifest meta-data name that error messages point at for the app id. */
    public String getAppKey() {
        return "org.tellevo.ads.APP_ID";
    }

    /** The public class name that error messages tell the app to call. */
    public String getApiName() {
        return "AdsSdk";
    }

    public String getName() {
        return SDK_NAME;
    }

    public String getVersion() {
        return SDK_VERSION;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isDebuggerEnabled() {
        return debuggerEnabled;
    }

    public void setDebuggerEnabled(boolean debuggerEnabled) {
        this.debuggerEnabled = debuggerEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }
}
