// Stand-in for the DataEye analytics SDK (an analytics service that can't be reached here): its config.
package cn.dataeye.android;

import android.content.Context;

public class DataEyeConfig {
    public enum ModeEnum { DEBUG, NORMAL }

    final String appId;
    final String serverUrl;
    boolean enableEncrypt;
    ModeEnum mode = ModeEnum.NORMAL;

    private DataEyeConfig(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static DataEyeConfig getInstance(Context context, String appId, String serverUrl) {
        return new DataEyeConfig(appId, serverUrl);
    }

    public void setEnableEncrypt(boolean enable) {
        enableEncrypt = enable;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
