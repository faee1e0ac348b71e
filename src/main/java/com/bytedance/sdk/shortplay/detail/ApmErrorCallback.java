/*
 * Reports an SDK error to the APM monitor.
 */
package com.bytedance.sdk.shortplay.detail;

import com.apm.insight.MonitorCrash;

final class ApmErrorCallback implements ApmReporter.ErrorCallback {
    @Override
    public void onError(String message, String tag, Throwable error) {
        // Reads the volatile monitor once so the null check and the report use the same instance.
        MonitorCrash monitor = ApmReporter.monitorCrash;
        if (monitor != null) {
            monitor.reportCustomErr(message, tag, error);
        }
        // Logged whether or not a monitor exists.
        Logger.exception(tag + ": " + message, error);
    }
}
