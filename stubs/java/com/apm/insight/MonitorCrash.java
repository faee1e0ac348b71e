// Stand-in for the APM crash-report SDK (com.apm.insight): nothing is sent. It keeps its settings, tags, custom
// data callback and the errors reported to it, in memory.
package com.apm.insight;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MonitorCrash {
    public interface CustomDataCallback {
        Map<String, String> getCustomData();
    }

    public static final class Config {
        public volatile String deviceId, channel;

        public Config setDeviceId(String deviceId) { this.deviceId = deviceId; return this; }
        public Config setChannel(String channel) { this.channel = channel; return this; }
    }

    public final String appId, version;
    public final Map<String, String> tags = new ConcurrentHashMap<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    private final Config config = new Config();
    private volatile CustomDataCallback customDataCallback;
    private volatile String reportUrl;

    private MonitorCrash(String appId, String version) {
        this.appId = appId;
        this.version = version;
    }

    /**
     * The context, version code and package list are ignored and no crash handler is installed, so
     * unlike the real SDK no crash is caught; only reportCustomErr records anything.
     */
    public static MonitorCrash initSDK(Context context, String appId, long versionCode, String versionName, String[] packages) {
        return new MonitorCrash(appId, versionName);
    }

    public Config config() { return config; }
    public void setCustomDataCallback(CustomDataCallback callback) { customDataCallback = callback; }
    public void setReportUrl(String url) { reportUrl = url; }
    public void addTags(String key, String value) { if (key != null && value != null) tags.put(key, value); }

    public void reportCustomErr(String message, String tag, Throwable error) {
        CustomDataCallback callback = customDataCallback;
        errors.add(tag + ": " + message + ": " + error + (callback == null ? "" : " " + callback.getCustomData()));
    }
}
