/*
 * The SDK's hold on the APM crash monitor that init starts: the monitor, the error callback that reports to it, an
 * error kept until the monitor is ready, and the one-time sync of the device id.
 */
package com.bytedance.sdk.shortplay.detail;

import android.content.Context;
import android.text.TextUtils;

import com.apm.insight.MonitorCrash;

public final class ApmReporter {
    public static volatile String hostAppId;
    public static volatile MonitorCrash monitorCrash;
    public static volatile ErrorCallback errorCallback;
    public static volatile PendingError pendingError;
    public static volatile boolean deviceIdSynced;

    public interface ErrorCallback {
        void onError(String message, String tag, Throwable error);
    }

    public static final class PendingError {
        public final String message;
        public final String tag;
        public final Throwable error;

        public PendingError(String message, String tag, Throwable error) {
            this.message = message;
            this.tag = tag;
            this.error = error;
        }
    }

    /** Hands the monitor the device id once it is known. */
    public static void init(Context context) {
        String deviceId = DeviceInfo.getDeviceId();
        if (!deviceIdSynced && !TextUtils.isEmpty(deviceId)) {
            syncDeviceId(deviceId);
        }
    }

    public static void syncDeviceId(String deviceId) {
        MonitorCrash monitor = monitorCrash;
        if (monitor != null) {
            monitor.config().setDeviceId(deviceId);
            monitor.addTags("device_id", deviceId);
            deviceIdSynced = true;
        }
    }
}
