/*
 * Takes the device id the analytics instance reports as the SDK's device id.
 */
package com.bytedance.sdk.shortplay.detail;

import com.bytedance.applog.IDataObserver;

final class DeviceIdObserver implements IDataObserver {
    @Override
    public void onIdLoaded(String did) {
        DeviceInfo.setDeviceId2(did);
    }
}
