// Stand-in for the analytics SDK's settings (com.bytedance.applog): an app id, a channel and switches.
package com.bytedance.applog;

public class InitConfig {
    public final String appId;
    public final String channel;
    public int uriConfig;
    public boolean macEnable, imeiEnable, autoStart, autoTrackEnabled;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }
    public void setMacEnable(boolean enable) { macEnable = enable; }
    public void setImeiEnable(boolean enable) { imeiEnable = enable; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
    public void setAutoTrackEnabled(boolean enable) { autoTrackEnabled = enable; }
}
