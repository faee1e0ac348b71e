/*
 * The custom data the APM monitor adds to a report: the SDK version, the host app id and the user.
 */
package com.bytedance.sdk.shortplay.detail;

import com.apm.insight.MonitorCrash;
import com.bytedance.sdk.shortplay.api.PSSDK;

import java.util.HashMap;
import java.util.Map;

final class ApmCustomDataCallback implements MonitorCrash.CustomDataCallback {
    @Override
    public Map<String, String> getCustomData() {
        Map<String, String> data = new HashMap<>();
        data.put("sdk_version", PSSDK.getVersion());
        data.put("host_appid", ApmReporter.hostAppId);
        data.put("user_id", DeviceInfo.getUserId());
        return data;
    }
}
