/*
 * Tells the APM monitor the device id the SDK runs under, off the main thread.
 */
package com.bytedance.sdk.shortplay.detail;

final class ApmDeviceIdTask extends AsyncRunner.NamedRunnable {
    private final String deviceId;

    ApmDeviceIdTask(String name, String deviceId) {
        super(name);
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        ApmReporter.syncDeviceId(deviceId);
    }
}
