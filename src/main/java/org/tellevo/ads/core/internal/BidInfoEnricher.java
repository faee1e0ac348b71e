/*
 * Fills the app section of a bid request from the config and device-info services, either of which
 * may be null. The app id comes from the config service, and the name, version and package come
 * from device info. Both services together also add the SDK name and version to the app's ext map.
 */
package org.tellevo.ads.core.internal;

import java.util.Locale;

import org.tellevo.ads.common.log.AdsLog;
import org.tellevo.ads.common.service.IConfigService;
import org.tellevo.ads.common.service.IDeviceInfoService;
import org.tellevo.ads.common.utils.StringUtils;

public class BidInfoEnricher extends RequestEnricher {
    private final IDeviceInfoService deviceInfoService;
    private final IConfigService configService;

    public BidInfoEnricher(IDeviceInfoService deviceInfoService, IConfigService configService) {
        this.deviceInfoService = deviceInfoService;
        this.configService = configService;
    }

    @Override
    public void enrich(BidRequest request) {
        final BidApp bidApp = request.getApp();
        // The app id read is guarded so that a failure is only logged. The remaining fields are
        // still filled, and appId keeps whatever value it had.
        try {
            if (configService != null) {
                bidApp.appId = configService.getAppId();
            }
        } catch (Throwable e) {
            AdsLog.dTag("bid", String.format(Locale.US, "%s: %s", "load sdk app id failed", e.getMessage()));
        }
        if (deviceInfoService != null) {
            final String appName = deviceInfoService.getAppName();
            // Blank values are skipped, so they never overwrite a value already set on the
            // request.
            if (StringUtils.isNotBlank(appName)) {
                bidApp.appName = appName;
            }
            final String appVersion = deviceInfoService.getAppVersion();
            if (StringUtils.isNotBlank(appVersion)) {
                bidApp.appVersion = appVersion;
            }
            final String bundle = deviceInfoService.getAppPackageName();
            if (StringUtils.isNotBlank(bundle)) {
                bidApp.appBundle = bundle;
            }
            // Placed inside the device-info check, so the SDK entries are added only when both
            // services are present. getExt creates the map when it is missing.
            if (configService != null) {
                final ParamMap ext = bidApp.getExt();
                ext.put("source", configService.getSdkName());
                ext.put("ver", configService.getSdkVersion());
            }
        }
    }
}
